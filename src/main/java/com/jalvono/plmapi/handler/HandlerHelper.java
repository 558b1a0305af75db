package com.jalvono.plmapi.handler;

import com.jalvono.plmapi.api.PlmRelation;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Helper methods for filtering collections of relations by the name of
 * their entity type.
 */
public final class HandlerHelper {
	private HandlerHelper() {

	}

	/**
	 * Extracts the collection of data object of a given type from a collection 
	 * of input data objects
	 * @param sourceObjects Collection containing all kinds of data collections
	 * @param relationType Name of the type of objects required
	 * @return Collection containing all objects of the given type
	 */
	public static Collection getRelationTypes(Collection sourceObjects,
			String relationType) {
		if (relationType == null || relationType.length() <= 0) {
			// A null or empty type name skips filtering and returns the input collection itself,
			// possibly null, not a copy.
			return sourceObjects;
		}
		Collection temp = new LinkedList();
		if (sourceObjects != null && sourceObjects.size() > 0) {
			Iterator iterator = sourceObjects.iterator();
			for (; iterator.hasNext();) {

				PlmRelation element = (PlmRelation) iterator.next();
				if (element != null) {
					// Comparing from the type name side lets a null entity name simply not match.
					if (relationType.equals(element.getEntity().getName())) {
						temp.add(element);
					}
				}
			}
		}

		// Otherwise a new list, empty for a null or empty source.
		return temp;
	}

	/**
	 * Extracts the collection of data object of set of given type from a collection 
	 * of input data objects
	 * @param inputCollections Collection containing all kinds of data collections
	 * @param relationTypes Name of the types of objects required
	 * @return Collection containing all objects of the given types
	 */
	public static Collection<PlmRelation> getRelationTypes(
			Collection<PlmRelation> inputCollections,
			String relationTypes[]) {
		if (relationTypes == null || relationTypes.length <= 0) {
			// No types likewise returns the same input collection unfiltered.
			return inputCollections;
		}
		Collection<PlmRelation> temp = new LinkedList<>();
		if (inputCollections != null && inputCollections.size() > 0) {
			Iterator iterator = inputCollections.iterator();
			for (; iterator.hasNext();) {

				PlmRelation element = (PlmRelation) iterator.next();
				// Each matching type adds the element again, so a type listed twice yields
				// duplicates.
				for (int j = 0; j < relationTypes.length; j++) {
					if (element != null) {
						if (relationTypes[j].equals(element.getEntity()
								.getName())) {
							temp.add(element);
						}
					}
				}
			}
		}

		return temp;
	}

}
