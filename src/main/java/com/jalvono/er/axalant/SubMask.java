package com.jalvono.er.axalant;

import com.jalvono.er.RelationTypeEnum;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringIterator;

import java.util.StringTokenizer;

/** 
 * Axalant-specific model for subforms and sublists.
 *
 */
public class SubMask extends Object
{

	/**
	 * This submask represents a relationship.
	 */
	public static final int TYPE_RELATION	= 1;

	/**
	 * This submask represents a subform.
	 */
	public static final int TYPE_SUBFORM	= 2;

	/**
	 * This submask represents an entity list.
	 */
	public static final int TYPE_ENTITY		= 3;

	/**
	 * This submask represents an "old-style"
	 * subform.
	 */
	public static final int TYPE_SUBFORM_OLD = 4;

	/**
	 * This submask represents the main form.
	 */
	public static final int TYPE_MAINFORM = 4;

	/**
	 * This submask represents a menu.
	 */
	public static final int TYPE_MENU		= 5;

	/**
	 * This submask represents a constraint list.
	 */
	public static final int TYPE_CONSTRAINT	= 6;

	/**
	 * This submask represents a dynamic usx.
	 */
	public static final int TYPE_DYNAMIC	= 7;

	/**
	 * This submask has no associated index.
	 */
	public static final int NO_INDEX		= -1;

	/* Names of the usx calls used for tabs and masks.
	 */
	private static final String USX_TAB_BVB = "bvb_usx_cmb_rpl";
	private static final String USX_TAB_IWF = "iwf_cyc_lis";
	private static final String USX_OPN_MAS = "dal_mas_opn_mas";

	/**
	 * Option that marks dynamic usxs.
	 */
	private static final String USX_OPT_DYNAMIC = "DYNAMIC";

	private int theType;
	private int theIndex;
	private String theMaskName;
	private String theMaskDef;
	private String theClassName;
	private String theEntity2;
	private String theView;
	private String theTitle;
	private String theIconName;

	private MaskTypeEnum theMaskType;
	private MetaMask	theMask;

	private UsxCall theNosUsxCall;
	private UsxCall theSelUsxCall;

	private RelationTypeEnum theRelType;
	private Object theMeta;
	private AxalantRepository theRepository;

	private MetaMenuSelection theSel;

	/**
	 * Once set, getMask never retries, and the mask stays null for the life of this object.
	 */
	private boolean theFailedFlag = false;
	private boolean theMainFormFlag = false;

	/**
	 * Create SubMask with default index of NO_INDEX.
	 */
	public SubMask(AxalantRepository rep,
			String entity, MetaMenuSelection sel)
		throws RepositoryException
	{
		this(rep, entity, sel, NO_INDEX);
	}

	/**
	 * Create a SubMask from userexit.
	 */
	public SubMask(AxalantRepository rep,
			String entity,
			MetaMenuSelection sel,
			int index)
		throws RepositoryException
	{
		super();

		if(isTraced())
			enter(null, "entity=" + entity + ", sel=" + sel);

		theRepository = rep;
		theClassName = entity;
		theSel = sel;
		theIndex = index;

		// Fails unless the selection is an old-style tab, a next menu or a usx call.
		if(parseSelection(sel) == false)
		{
			errMsg("Cannot handle selection "+sel+"\n");
			throw new RepositoryException("Cannot handle selection "+sel);
		}

		// Must follow parseSelection, because the icon guess reads the parsed title and type.
		setupIconName();

		leave(null, "");
	}

	/**
	 * Create a SubMask from a "selection parameter".
	 * Note that the title will not be set for
	 * such a submask.
	 */
	public SubMask(AxalantRepository rep,
			String entity,
			String selParam)
		throws RepositoryException
	{
		super();

		if(isTraced())
		{
		}

		theRepository = rep;
		theClassName = entity;
		theIndex = NO_INDEX;

		if(parseSelectionParam(selParam) == false)
		{
			errMsg("Cannot handle selection parameter '"+selParam+"'\n");
			throw new RepositoryException("Cannot handle selection parameter "+selParam);
		}

		// The same iwf_cyc_lis call serves with and without a selection. The title stays unset
		// here.
		setUsxCall(new UsxCall("iwf_cyc_lis "+selParam));

		leave(null, "");
	}

	/**
	 * If this submask is a relationship, returns the corresponding
	 * MetaRelation.  If it's something else, returns null.
	 */
	public MetaRelation getMetaRelation()
	{
		// The result is cached in theMeta. On failure theMeta stays null, so every later call
		// tries again.
		if(theMeta == null)
		{
			switch(theType)
			{
			case TYPE_RELATION:
				try
				{
					// clone the returned MetaRelation
					// with the new mask
					MetaRelation meta
						= theRepository.createMetaEntity(theClassName)
								.getMetaRelation(theEntity2,
										theRelType,
										theView);

					// The copy carries this submask's mask name. A null or empty name keeps the
					// relation's own list as mask.
					theMeta = meta.clone(theMaskName);
				}
				catch(Throwable exc)
				{
					trcMsg("Could not create MetaRelation: "+exc+"\n");
					Trace.printStackTrace(this, exc);
				}

				break;

			case TYPE_CONSTRAINT:
				// The constraint relation type is assigned only here, not while parsing.
				theRelType = RelationTypeEnum.CONSTRAINT;
				try
				{
					theMeta = new MetaConstraint(theRepository,
								theView,
								theMaskName,
								theClassName);
				}
				catch(Throwable exc)
				{
					trcMsg("Could not create MetaConstraint: "+exc+"\n");
					Trace.printStackTrace(this, exc);
				}

				break;

			case TYPE_ENTITY:
			case TYPE_MENU:
			case TYPE_SUBFORM:
			case TYPE_SUBFORM_OLD:
				break;

			default:
				break;
			}
		}

		// For constraints this is the MetaConstraint built above, which createMask casts back.
		return (theMeta instanceof MetaRelation) ? (MetaRelation) theMeta : null;
	} // getMetaRelation

	/**
	 * If this submask is a subform, returns the corresponding
	 * MetaEntity.  If it's something else, returns null.
	 */
	public MetaEntity getMetaEntity()
	{
		// Only entity lists and subforms have an entity. Failures are traced, return null and are
		// retried on the next call.
		if((theType != TYPE_ENTITY) && (theType != TYPE_SUBFORM))
			return null;

		if(theMeta == null)
		{
			try
			{
				theMeta = theRepository.createMetaEntity(theEntity2, theMaskName);
			}
			catch(Throwable exc)
			{
				trcMsg("Could not create subrelation "+exc+"\n");
			}
		}

		return (MetaEntity) theMeta;
	} // getMetaEntity

	/**
	 * For old-style: set the UsxCall associated with this mask.
	 */
	protected void setUsxCall(UsxCall usxCall)
	{
		setUsxCalls(usxCall, usxCall);
	}

	/**
	 * Set the UsxCall for top and bottom associated with this mask.
	 */
	protected void setUsxCalls(UsxCall nosUsxCall, UsxCall selUsxCall)
	{
		// A null argument keeps the call already stored for that side.
		if(nosUsxCall != null)
			theNosUsxCall = nosUsxCall;
		if(selUsxCall != null)
			theSelUsxCall = selUsxCall;
	}

	/**
	 * For old-style: the UsxCall associated with this mask.
	 */
	public UsxCall getUsxCall()
	{
		return theNosUsxCall;
	}

	/**
	 * @return the UsxCall used with a selection if select is true,
	 * otherwise the one used without a selection
	 */
	public UsxCall getUsxCall(boolean select)
	{
		return select ? theSelUsxCall : theNosUsxCall;
	}

	/**
	 * The MetaMenuSelection associated with this mask,
	 * or null if there is none.
	 */
	public MetaMenuSelection getSelection()
	{
		return theSel;
	}

	/**
	 * @return true if this SubMask has a menu selection
	 */
	public boolean isSubFolder()
	{
		return getSelection() != null;
	}

	/**
	 * This method returns if this SubMask is the main form.
	 *
	 * @return main form indicator
	 */
	public boolean isMainForm()
	{
		return theMainFormFlag;
	}

	/**
	 * Title that can be used for GUI representations.
	 */
	public String getTitle()
	{
		return theTitle;
	}

	/**
	 * Class name of the entity.
	 */
	public String getEntName()
	{
		return theClassName;
	}

	/**
	 * Class name of the related entity.
	 */
	public String getEnt2Name()
	{
		return theEntity2;
	}

	/**
	 * Returns the mask name used by Axalant to fetch masks
	 * from the mask file, or an empty string if there is none.
	 */
	public String getMaskName()
	{
		return theMaskName != null ? theMaskName : "";
	}

	/**
	 * The mask definition built from the selection arguments.
	 */
	public String getMaskDefinition()
	{
		return theMaskDef;
	}

	/**
	 * A guess of the icon name.
	 */
	public String getIconName()
	{
		return theIconName;
	}

	/**
	 * Guess the class name for the icon
	 */
	protected void setupIconName()
	{
		// With no icon in the title, relations and entity lists use the related entity and
		// subforms use their own entity. The name is lower-cased and empty becomes null, e.g.
		// "Part" gives "part".
		StringBuffer titleBuf = new StringBuffer();
		StringBuffer iconBuf = new StringBuffer();

		MetaMask.getMaskTitleAndIcon(theTitle, titleBuf, iconBuf);

		theTitle = titleBuf.toString();

		String iconName = iconBuf.toString();

		if((iconName == null) || (iconName.length() == 0))
		{
			switch(getType())
			{
			case TYPE_RELATION:
			case TYPE_ENTITY:
				iconName = getEnt2Name();
				break;

			case TYPE_SUBFORM:
			case TYPE_SUBFORM_OLD:
				iconName = getEntName();
				break;

			default:
				break;
			}
		}

		if(iconName != null)
		{
			if(iconName.length() == 0)
				iconName = null;
			else
				iconName = iconName.toLowerCase();
		}

		theIconName = iconName;
	}

	// -----------------------------------------------------------
	// toString
	// -----------------------------------------------------------

	/**
	 * Descriptive string for traces and messages.
	 */
	public String toString()
	{
		return getMaskName()+"["
				+"type="+theType+", "
				+"title="+theTitle+", "
				+"className="+theClassName+", "
				+"maskDef="+theMaskDef+", "
				+"entity2="+theEntity2+", "
				+"view="+theView+", "
				+"maskType="+theMaskType+", "
				+"relType="+theRelType+", "
				+"nosUsxCall="+theNosUsxCall+", "
				+"selUsxCall="+theSelUsxCall
				+"]";
	} // toString

	/**
	 * @return type of SubMask (see TYPE_* constants for details).
	 */
	public int getType()
	{
		return theType;
	}

	/**
	 * @return the index of this SubMask in a list of SubMasks,
	 * or -1 if not applicable.
	 */
	public int getIndex()
	{
		return theIndex;
	}

	/**
	 * @return true if this SubMask is the first (with 0 Index)
	 */
	public boolean isFirstSubMask()
	{
		return getIndex() == 0;
	}

	/**
	 * Fix ill-formatted selection parameters that have blanks
	 * after the '>', for example "E> TRA".
	 */
	private String fixSelectionParam(String selParam)
	{
		// For example, "E>   TRA" becomes "E>TRA". Only blanks right after the '>' are removed,
		// after trimming both ends.
		String param = selParam.trim();
		int len = param.length();

		if((len >= 3) && (param.charAt(1) == '>') && (param.charAt(2) == ' '))
		{
			trcMsg("Fixing ill-formatted selection param "+
						"'"+param+"'\n");

			// remove blanks following the '>'
			StringBuffer buf = new StringBuffer(param);
			while((buf.length() >= 3) && (buf.charAt(2) == ' '))
				buf.deleteCharAt(2);

			param = buf.toString();

			trcMsg("Corrected selection param is '"+
						param+"'\n");
		}

		return param;
	} // fixSelectionParam

	/**
	 * Get the viewname+maskdef portion for an entity or view/list call.
	 * Assume that mask definitions cannot contain " ' & ( or ).
	 */
	private String extractMaskDefinition(String selParam)
	{
		String result = selParam;
		int pos = selParam.indexOf('>');

		// At position 1 the parameter already starts with the type letter. Otherwise it is cut
		// from the letter before '>' up to the first quote, ampersand or parenthesis. For example,
		// "x R>DOC V L (y)" gives "R>DOC V L".
		if((pos != -1) && (pos != 1))
		{
			String s = selParam.substring(pos - 1);
			StringTokenizer st = new StringTokenizer(s, "\"'&()");
			result = (String) st.nextElement();
		}
		return result.trim();
	} // extractMaskDefinition

	/**
	 * Set the mask definition string from the specified UsxParam
	 */
	private void setMaskDefinition(UsxParam par)
	{
		// Only the arguments are kept, joined by single blanks, so options do not appear in the
		// definition.
		StringBuffer maskDef = new StringBuffer(par.getParam().length());
		StringIterator it = par.arguments();

		while(it.hasNext())
		{
			maskDef.append(it.nextString());
			if(it.hasNext())
				maskDef.append(" ");
		}

		theMaskDef = maskDef.toString();

		trcMsg("MaskDefinition set to '"+theMaskDef+"'\n");
	} // setMaskDefinition

	/**
	 * The selection should reference some usx call.
	 */
	protected boolean parseSelection(MetaMenuSelection sel)
	{
		// Checks run in this order: old-style tab (no arguments but a v or i option), next menu,
		// then usx call.
		UsxParam par = new UsxParam(fixSelectionParam(sel.getParam()));
		boolean ok = true;
		int iPos = 0;

		setMaskDefinition(par);

		theTitle = sel.getText();
		// The title keeps only the text after the first ':', e.g. "Tab:Parts" gives "Parts".
		if(-1 != (iPos = theTitle.indexOf(':')))
			theTitle = theTitle.substring(iPos + 1, theTitle.length());
		theMainFormFlag = par.hasOption("MAINFORM");

		if((par.getArgNum() == 0) &&
				(null != par.getOption("v") ||
					null != par.getOption("i")) )
		{
			// old-style subform tab
			trcMsg("Found old-style subform tab "+
					par.getParam());
			theType = TYPE_SUBFORM_OLD;
		}
		else if(sel.isNext())
		{
			theType = TYPE_MENU;
		}
		else if(sel.isUsx())
		{
			boolean isDynamic;
			boolean isParseable = false;

			UsxCall call = new UsxCall(sel);

			setUsxCall(call);

			isDynamic = (call.getOption(USX_OPT_DYNAMIC) != null);

			if(isDynamic == false)
			{
				// A successful parse replaces the mask definition set above with the one from the
				// selection parameter.
				isParseable = parseSelectionParam(sel.getParam());
			}

			// A DYNAMIC option or an unparseable parameter makes this a dynamic submask, which
			// createMask does not support.
			if((isDynamic == true) ||
			   (isParseable == false))
			{
				trcMsg("Detected dynamic submask with UsxCall "+call+"\n");
				theType = TYPE_DYNAMIC;
			}

			if(call.getName().equals("mmc_cyc_ent") &&
					(theType != TYPE_SUBFORM))
			{
				isDynamic = true;
			}
		}
		else
		{
			ok = false;
		}

		return ok;
	} // parseSelection

	/**
	 * Parse a selection parameter.
	 * Such parameters identify iwf_cyc_lis tabs; the first argument
	 * is a type letter (A, C, E, F or R), a '>' and a name, followed
	 * by view and mask arguments.
	 */
	protected boolean parseSelectionParam(String selParam)
	{
		boolean ok = true;
		String maskDef = extractMaskDefinition(selParam);
		UsxParam oPar = new UsxParam(fixSelectionParam(maskDef));
		String sPar;

		setMaskDefinition(oPar);

		sPar = oPar.getArg(0);

		// The first argument needs a type letter, '>' and at least one name character. For
		// example, "R>DOC V1 L1" gives entity DOC, view V1 and mask L1.
		if((sPar != null) && (sPar.length() > 2) && (sPar.charAt(1) == '>'))
		{
			switch(sPar.charAt(0))
			{
			case 'A':  // aggregate relation
				theMaskType = MaskTypeEnum.AGG_LIST;
				theRelType = RelationTypeEnum.AGGREGATE;
				theType = TYPE_RELATION;
				theView = oPar.getArg(1);
				theMaskName = oPar.getArg(2);
				theEntity2 = sPar.substring(2);
				break;

			case 'C':  // constraint list
				theMaskType = MaskTypeEnum.CNS_LIST;
				theType = TYPE_CONSTRAINT;
				// For constraints the name after '>' is the view, and the mask is the next
				// argument.
				theView = sPar.substring(2);
				theMaskName = oPar.getArg(1);
				break;

			case 'E':  // entity list
				theMaskType = MaskTypeEnum.ENT_LIST;
				theType = TYPE_ENTITY;
				theEntity2 = sPar.substring(2);
				theMaskName = oPar.getArg(1);
				break;

			case 'F':  // subform
				theMaskType = MaskTypeEnum.ENT_FORM;
				theType = TYPE_SUBFORM;
				theView = null;
				// For subforms the name after '>' is the mask, and the related entity is the
				// owning class itself.
				theMaskName = sPar.substring(2, sPar.length());
				theEntity2 = theClassName;

				if(oPar.getOption("MAINFORM") != null)
				{
					trcMsg("Detected MAINFORM, changing userexit call\n");
				} // if

				break;

			case 'R':  // refine relation
				theMaskType = MaskTypeEnum.REF_LIST;
				theRelType = RelationTypeEnum.REFINE;
				theType = TYPE_RELATION;
				theView = oPar.getArg(1);
				theMaskName = oPar.getArg(2);
				theEntity2 = sPar.substring(2, sPar.length());
				break;

			default:
				ok = false;
			}
		}
		else
		{
			trcMsg("Cannot handle selection parameter "+
				"'"+sPar+"'\n");
			ok = false;
		}

		if(ok)
		{
			trcMsg("Entity2="+theEntity2+", "+"view="+theView+", "+
						"mask="+theMaskName+"\n");
		}
		else
		{
			trcMsg("Unsupported submask selection "+selParam+"\n");
		}

		return ok;
	} // parseSelectionParam

	/**
	 * Call createMask but remember returned mask if we succeed.
	 * Don't try to re-create the mask if creating it failed before.
	 */
	public MetaMask getMask()
	{
		// Create mask unless creating it failed before
		if((theMask == null) && (theFailedFlag == false))
			theMask = createMask(null);

		return theMask;
	} // getMask

	/**
	 * Call createMask but remember returned mask if we succeed.
	 * Don't try to re-create the mask if creating it failed before.
	 */
	public MetaMask getMask(AxalantWidget parent)
	{
		// Create mask unless creating it failed before
		if((theMask == null) && (theFailedFlag == false))
			theMask = createMask(parent);

		return theMask;
	} // getMask

	/**
	 * Create the mask associated with this submask.
	 */
	protected MetaMask createMask(AxalantWidget parent)
	{
		MetaMask mask = null;

		try
		{
			switch(theType)
			{
			case TYPE_RELATION:
				MetaRelation oMetaRel = getMetaRelation();

				// A relation without its own mask name uses the relation's list and stores it, so
				// getMaskName reports it too.
				if((theMaskName == null) || (theMaskName.length() == 0))
				{
					if(oMetaRel == null)
						throw new RepositoryException("Could not create relation for "+this);
					theMaskName = oMetaRel.getList();
				}

				mask = theRepository.createMetaMask(theMaskName,
								theMaskType,
								theClassName,
								theEntity2,
								theView);
				break;

			case TYPE_ENTITY:
				mask = theRepository.createMetaMask(theMaskName,
								theMaskType,
								theClassName);
				break;

			case TYPE_CONSTRAINT:
				// This cast depends on getMetaRelation returning the MetaConstraint for this type.
				MetaConstraint oMetaCns = (MetaConstraint) getMetaRelation();
				if(oMetaCns == null)
					throw new RepositoryException("Could not create constraint for "+this);

				if((theMaskName == null) || (theMaskName.length() == 0))
					theMaskName = oMetaCns.getList();

				mask = theRepository.createMetaMask(theMaskName,
								theMaskType,
								theClassName,
								oMetaCns.getChild(),
								oMetaCns.getView());
				break;

			case TYPE_SUBFORM:
				if(parent != null)
				{
					// The flag is true for every submask except the one at index 0.
					mask = parent.openSubForm(this, (isFirstSubMask() == false));
				}
				else
					/* no parent widget: open the mask directly
					 */

					mask = new MetaMask(theRepository, getMaskName(),
								USX_OPN_MAS, getMaskName(),
								true, "on");
				break;

			case TYPE_MENU:
			case TYPE_SUBFORM_OLD:
				// No mask is created here, but the failure flag is not set, so getMask asks again
				// each time.
				trcMsg("Type "+theType+" has no mask\n");
				break;

			// Dynamic submasks end up here and return null without setting the failure flag.
			default:
				errMsg("Unknown mask type "+theType+"\n");
				break;
			}

			if(mask != null)
			{
				mask.setTitle(theTitle);
			}
		}
		catch(RepositoryException exc)
		{
			// Only RepositoryException marks the submask as failed; any other exception reaches
			// the caller.
			errMsg("Could not create submask: "+exc+"\n");
			theFailedFlag = true;
		}
		
		return mask;
	} // createMask

	// -----------------------------------------------------------
	// Tracing
	// -----------------------------------------------------------

	/**
	 * Trace fatal message
	 */
	protected void fatalMsg(String msg)
	{
		Trace.fatalMsg(this, msg);
	}

	/**
	 * Trace error message
	 */
	protected void errMsg(String msg)
	{
		Trace.errMsg(this, msg);
	}

	/**
	 * Trace warning
	 */
	protected void warnMsg(String msg)
	{
		Trace.warnMsg(this, msg);
	}

	/**
	 * Trace message
	 */
	protected void infoMsg(String msg)
	{
		Trace.infoMsg(this, msg);
	}

	/**
	 * Trace message
	 */
	protected void trcMsg(String msg)
	{
		Trace.trcMsg(this, msg);
	}

	/**
	 * Trace message
	 */
	protected void dbgMsg(String msg)
	{
		Trace.dbgMsg(this, msg);
	}

	/**
	 * Trace procedure entry
	 */
	protected void enter(String method, String params)
	{
		Trace.enter(this, method, params);
	}

	/**
	 * Trace procedure exit
	 */
	protected void leave(String method, String msg)
	{
		Trace.leave(this, method, msg);
	}

	/**
	 * Trace procedure exit
	 */
	protected void leave(String method, Exception exc)
	{
		Trace.leave(this, method, exc);
	}

	/**
	 * True if tracing enabled at TRC level.
	 */
	protected boolean isTraced()
	{
		return Trace.isTraced(this);
	} // isTraced

	/**
	 * True if tracing enabled at DBG level,
	 * to avoid useless calls to dbgMsg().
	 */
	protected boolean isDebugged()
	{
		return Trace.isDebugged(this);
	} // isDebugged

} // SubMask
