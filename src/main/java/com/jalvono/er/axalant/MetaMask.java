package com.jalvono.er.axalant;

import com.jalvono.eci.CallException;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.er.Record;
import com.jalvono.er.RepositoryException;
import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Meta information for a fully defined mask, i.e. this is the expensive object.
 */
public
class MetaMask extends AxalantMapEntry {

// PUBLIC INTERFACE

   public static final MaskTypeEnum
      T_ENT_LIST = MaskTypeEnum.ENT_LIST,
      T_ENT_FORM = MaskTypeEnum.ENT_FORM,
      T_TYP_LIST = MaskTypeEnum.TYP_LIST,
      T_TYP_FORM = MaskTypeEnum.TYP_FORM,
      T_REF_LIST = MaskTypeEnum.REF_LIST,
      T_AGG_LIST = MaskTypeEnum.AGG_LIST,
      T_CNS_LIST = MaskTypeEnum.CNS_LIST,
      T_CNS_FORM = MaskTypeEnum.CNS_FORM;

   public static final MenuTypeEnum
      M_MEN_SEL = MenuTypeEnum.MEN_SEL,     M_MEN_NOS = MenuTypeEnum.MEN_NOS,     M_MEN_EDT = MenuTypeEnum.MEN_EDT,
      M_BUT_SEL = MenuTypeEnum.BUT_SEL,     M_BUT_NOS = MenuTypeEnum.BUT_NOS,     M_BUT_EDT = MenuTypeEnum.BUT_EDT;

   public static final MaskUsxTypeEnum
      U_PRE_MASK = MaskUsxTypeEnum.PRE_MASK,    U_POST_MASK = MaskUsxTypeEnum.POST_MASK,   U_SEL_ACTION = MaskUsxTypeEnum.SEL_ACTION,    U_EDIT_ACTION = MaskUsxTypeEnum.EDIT_ACTION,
      U_PRE_ACTION = MaskUsxTypeEnum.PRE_ACTION,    U_POST_ACTION = MaskUsxTypeEnum.POST_ACTION;

   /**
    * Defines the name of the dynamic mask title field delimiter.
    */
   public static final String DYN_TITLE_DELIM = " / ";

// CONSTRUCTORS

   MetaMask(AxalantRepository oRepository, String sId, String sName, String sEnt) throws RepositoryException {
      this(oRepository, sId, sName, AxalantRepository.getMasterName(sEnt), AxalantRepository.getTypeName(sEnt));
   }

   MetaMask(AxalantRepository oRepository, String sId, String sName, String sEnt, String sType)
      throws RepositoryException
   {
      // An empty type name selects an entity mask, otherwise a type mask. List versus form is
      // decided only by the name suffix, and any name that is not a list becomes a form.
      this(oRepository, sId, sName,
           (sType.length() == 0)
              ? (isList(sName) ? T_ENT_LIST : T_ENT_FORM)
              : (isList(sName) ? T_TYP_LIST : T_TYP_FORM),
           sEnt, sType, "");
   }

   MetaMask(AxalantRepository oRepository, String sId, String sName, MaskTypeEnum oType, String sEnt)
      throws RepositoryException
   {
      this(oRepository, sId, sName, oType, sEnt, "", "");
   }

   MetaMask(AxalantRepository oRepository, String sId, String sName, MaskTypeEnum oType, String sEnt1, String sEnt2)
      throws RepositoryException
   {
      this(oRepository, sId, sName, oType, sEnt1, sEnt2, "");
   }

   MetaMask(AxalantRepository repository, String id, String name, MaskTypeEnum type, String entity1, String entity2,
            String view)
   {
      super(repository, id);
      enter(null, "name="+name+", maskType=["+type+"], ent1="+entity1+", ent2="+entity2+", view="+view);

      theEntity = entity1;
      theName = name;
      maskType = type;

      // Master names are used only to build the userexit parameter. theEntity keeps the name as
      // passed.
      entity1 = AxalantRepository.getMasterName(entity1);
      entity2 = AxalantRepository.getMasterName(entity2);

      String usxName = null;
      // The parameters are joined with single spaces, so empty entities or views leave adjacent
      // spaces that keep each value in its position.
      String usxPar = entity1+" "+entity2+" "+view+" "+name;

      if (type == T_ENT_LIST) {
         usxName = "iwf_lis_ent";
      } else if (type == T_ENT_FORM) {
         usxName = "iwf_frm_ent";
      } else if (type == T_TYP_LIST) {
         usxName = "iwf_lis_typ";
      } else if (type == T_TYP_FORM) {
         usxName = "iwf_frm_typ";
      } else if (type == T_REF_LIST) {
         usxName = "iwf_lis_ref";
      } else if (type == T_AGG_LIST) {
         usxName = "iwf_lis_agg";
      } else if (type == T_CNS_LIST) {
         // Constituent masks reuse the entity userexits but pass only entity2 and the mask name.
         usxName = "iwf_lis_ent";
         usxPar = entity2+" "+name;
      } else if (type == T_CNS_FORM) {
         usxName = "iwf_frm_ent";
         usxPar = entity2+" "+name;
      } else {
         RepositoryException re = new RepositoryException("Unknown mask type "+type);
         leave(null, re);
         throw re;
      }

      readDefinition(usxName, usxPar);
      layoutNotifier = new LayoutListenerNotifier(this);
      leave(null, "");
   }

   MetaMask(AxalantRepository repository, String id, String usxName, String usxPar, boolean callPreMaskUsx,
            String allFields)
   {
      super(repository, id);
      enter(null, "usx="+usxName+"("+usxPar+"), callPreMask="+callPreMaskUsx+", allFields="+allFields);

      if (usxName.equals("iwf_lis_ent")) {
         maskType = T_ENT_LIST;
      } else if (usxName.equals("iwf_frm_ent")) {
         maskType = T_ENT_FORM;
      } else if (usxName.equals("iwf_lis_typ")) {
         maskType = T_TYP_LIST;
      } else if (usxName.equals("iwf_frm_typ")) {
         maskType = T_TYP_FORM;
      } else if (usxName.equals("iwf_lis_ref")) {
         maskType = T_REF_LIST;
      } else if (usxName.equals("iwf_lis_agg")) {
         maskType = T_AGG_LIST;
      } else if (usxName.equals("iwf_lis_cns")) {
         maskType = T_CNS_LIST;
      } else {
         // An unknown userexit name still produces a mask, typed as an entity form.
         maskType = T_ENT_FORM;
         trcMsg("Don't know userexit "+usxName+", assuming mask type "+maskType+"\n");
      }

      readDefinition(usxName, usxPar, callPreMaskUsx, allFields);

      // derive the entity from the userexit parameters if the definition has none
      if (theEntity == null) {
         theEntity = usxPar;
         int iPos;
         // The entity is the first word of usxPar, cut only when the first space is at index 2 or
         // later. "PART x y" gives "PART". Without a space, the whole usxPar is used.
         if ((-1 != (iPos = theEntity.indexOf(' '))) && (iPos > 1)) {
            theEntity = theEntity.substring(0, iPos);
            if (theEntity.length() == 0) {
               theEntity = null;
            }
         }
      }

      layoutNotifier = new LayoutListenerNotifier(this);
      leave(null, "");
   }

   public MetaMask(AxalantRepository rep, EciPar retPar, int startIndex) throws RepositoryException {
      super(rep, ":local:");
      if (isTraced()) {
         enter(null, "retPar="+retPar+", startIndex="+startIndex);
      }

      // This path makes no ECI call, so creatingUsx stays null and getCreatingUsx returns null for
      // such masks.
      readDefinition(retPar, startIndex);

      switch (theType) {
         case 'F':
            maskType = MaskTypeEnum.WDG_FORM;
            break;
         // Unknown type characters are logged and then fall through to be treated as a list.
         default:
            errMsg("Unknown mask type '"+theType+"', assuming list\n");
            // fall through
         case 'L':
            maskType = MaskTypeEnum.WDG_LIST;
            break;
      }

      layoutNotifier = new LayoutListenerNotifier(this);
      leave(null, "");
   }

   /**
    * Register a listener for layout modifications of this mask.
    * If the mask is not dynamic, it has no effect to register
    * the listener.
    *
    * @param listener The listener to register
    */
   public void addLayoutListener(LayoutListener listener) {
      layoutNotifier.addListener(listener);
   };

   /**
    * Remove a registered layout listener.
    *
    * @param listener The listener to remove
    */
   public void removeLayoutListener(LayoutListener listener) {
      layoutNotifier.removeListener(listener);
   };

   /**
    * Get the type of this mask as a single character.
    *
    * @return a single character X masktype: one of LFRA
    * @see #getTypeEnum
    */
   public String getType() {
      return maskType.getString();
   };

   /**
    * Get the type of this mask.
    *
    * @return masktype enum
    * @see #getType
    */
   public MaskTypeEnum getTypeEnum() {
      return maskType;
   };

   /**
    * Get the widget type of this mask.
    *
    * @return widget type enum
    */
   public WidgetTypeEnum getWidgetTypeEnum() {
      return widgetType;
   };
   
   /**
    * get the internal name of this mask.
    *
    * @return internal mask name
    */
   public String getName() {
      return theName;
   };

   /**
    * Get the UsxCall object for the usx that has created this mask.
    * @return UsxCall object
    */
   public UsxCall getCreatingUsx() {
      return creatingUsx;
   };

   /**
    * Get the name of the field(s) joining the main entity.
    *
    * @return fieldname, field list or empty string if not a child entity
    */
   public String getJoin() {
      return theJoin;
   };

   /**
    * Get the originating table, i.e. the table defining the table path
    * for this mask.
    *
    * @return RDBMS table name
    */
   public String getOriginTable() {
      return theOriginTable;
   };

   /**
    * Get the joined table, i.e. the table this mask table is joined with.
    *
    * @return RDBMS table name
    */
   public String getJoinTable() {
      return theJoinTable;
   };

   /**
    * Get the name of the parent entity this entity/type is joined with in a child relationship.
    *
    * @return parent entity/type
    */
   public String getParentEntity() {
      return theParentEntity;
   };

   /**
    * Get the root table name for the direct parent entity of the current entity.
    *
    * @return RDBMS table name
    */
   public String getParentTable() {
      return theParentTable;
   };

   /**
    * Get the name of the child entity this entity/type is joined with in a parent-child relationship.
    *
    * @return child entity/type
    */
   public String getChildEntity() {
      return theChildEntity;
   };

   /**
    * Get the view name of the main entity.
    *
    * @return view name
    */
   public String getViewName() {
      return theViewName;
   };

   /**
    * Get name of the icon associated with this mask.
    *
    * @return Icon name or null if no icon has been specified
    */
   public String getIconName() {
      return theIcon;
   };

   /**
    * Set a new icon name for this mask.
    * @param iconName new icon name, empty string for removing any icon
    */
   public void setIconName(String iconName) {
      enter("setIconName", "icon=" + iconName);
      // An empty name clears the icon. A null name throws NullPointerException.
      theIcon = (iconName.length() == 0)
         ? null
         : iconName;
      leave("setIconName", "");
   }

   /**
    * Set a new title for the mask, which may contain an icon name
    * definition of the form <code>#iconName:maskTitle</code>.
    */
    public void setTitle(String title) {
      enter("setTitle", "title="+title);
      StringBuffer iconBuf = new StringBuffer();
      StringBuffer titleBuf = new StringBuffer();
      getMaskTitleAndIcon(title, titleBuf, iconBuf);
      theTitle = titleBuf.toString();
      // The current icon is replaced only when the title carries one, otherwise it is kept.
      if (iconBuf.length() > 0) {
         setIconName(iconBuf.toString());
      }
      leave("setTitle", "title="+theTitle+", icon="+getIconName());
   }

   /**
    * Extract the mask title and the icon name from the specified
    * final title. This format uses a <code>#</code> character to
    * mark an icon name, separated from the mask title by a colon:
    * <code>#ico:mask title</code>.
    * @param rawTitle the raw title
    * @param title the mask title without icon
    * @param icon the extracted icon name (without extension)
    */
   public static void getMaskTitleAndIcon(String rawTitle, StringBuffer title, StringBuffer icon) {
      // Both buffers are cleared first, so callers can reuse them. A null rawTitle leaves both
      // empty.
      title.delete(0, title.length());
      icon.delete(0, icon.length());
      if (rawTitle != null) {
         if (!rawTitle.startsWith("#")) {
            title.append(rawTitle);
         } else {
            // Index 0 holds '#', so any colon found is at index 1 or later. "#Part.gif:Parts"
            // gives icon "part" and title "Parts". "#ico" without a colon gives icon "ico" and an
            // empty title.
            int iPos = rawTitle.indexOf(':');
            if (iPos > 0) {
               icon.append(rawTitle.substring(1, iPos).toLowerCase());
               title.append(rawTitle.substring(iPos + 1));
            } else {
               icon.append(rawTitle.substring(1).toLowerCase());
            }
            // Only the text after the last dot is removed, and only when that dot is not the first
            // character.
            iPos = icon.lastIndexOf(".");
            if (iPos > 0) {
               icon.delete(iPos, icon.length());
            }
         }
      }
   }

   /**
    * Get mask title.
    *
    * @return mask title suitable for use in UI components.
    */
   public String getTitle() {
      return theTitle;
   };

   /**
    * Get a dynamic title for this specified record. If this mask has
    * been defined as a dynamic title mask, this method will use the
    * defined dynamic title fields for retrieving values from the
    * specified record and composing a dynamic title. For all other
    * masks this method returns the value of {@link #getTitle} and the
    * specified record will be ignored.
    * @param rec The record to use for the dynamic title exit
    * @return The dynamic title string
    */
   public String getTitle(Record rec) {
      String title = getTitle();

      // Without dynamic title fields or with a null record, the plain title is returned.
      if ((titleFields != null) &&
          (rec != null))
      {
         StringBuffer buf = new StringBuffer(100);
         // With title "Part" and fields NR and NAME holding "1" and "Bolt", the result is "Part /
         // 1 / Bolt". A field that cannot be read is logged and contributes an empty value.
         buf.append(getTitle()+DYN_TITLE_DELIM);

         StringIterator it = titleFields.stringIterator();
         while (it.hasNext()) {
            String fieldName = it.nextString();
            String value = "";
            try {
               value = rec.getString(fieldName);
            } catch (RepositoryException e) {
               errMsg("Could not get value for title field "+fieldName+" : "+e+"\n");
            }
            buf.append(value);
            if (it.hasNext())
               buf.append(DYN_TITLE_DELIM);
         }
         title = buf.toString();
      }

      return title;
   }

   /**
    * Get number of records used for building a single mask page.
    *
    * @return number of records
    */
   public int getSigFields() {
      return theSigFields;
   };

   /**
    * Get the record limit of this mask.
    *
    * @return max. number of records allowed
    */
   public int getMaxRecords() {
      return theRecordLimit;
   };

   /**
    * Does this mask use a popup-filter for selecting or entering values.
    * @return true if a popup-filter is used, false if not
    */
   public boolean useFilter() {
      return theUseFilter;
   };

   /**
    * Get a mask menu.
    *
    * @param menuType The type of the desired menu
    * @return the menu
    */
   public MetaMenu getMenu(MenuTypeEnum menuType) {
      int index = menuType.getInt();

      // Menus are created lazily. A failed creation is logged and leaves the slot null, so the
      // next call tries again.
      if ((theMenus[index] == null) &&
          (theMenuNames[index] != null)) {
         // Whether a menu is a button menu depends on enum order: every index from BUT_NOS upward
         // is treated as a button.
         boolean isButton = index >= MenuTypeEnum.BUT_NOS.getInt();
         try {
            theMenus[index] = getAxalantRepository().createMetaMenu(theMenuNames[index], menuType, isButton);
         }
         catch (Throwable t) {
            errMsg("Could not read menu '"+theMenuNames[index]+"': "+t+"\n");
            Trace.printStackTrace(this, t);
         }
      }

      return theMenus[index];
   };

   /**
    * Get the name of a mask menu.
    *
    * @param oMenuType The type of the desired menu
    * @return the menu name or <code>null</code> if none
    */
   public String getMenuName(MenuTypeEnum oMenuType) {
      return theMenuNames[oMenuType.getInt()];
   };

   /**
    * Modify a mask menu name.
    *
    * @param menuType The type of the desired menu
    * @param name The new menu name or <code>null</code> if not
    * applicable
    */
   public void setMenuName(MenuTypeEnum menuType, String name) {
      enter("setMenuName", "type="+menuType+", name="+name);
      int index = menuType.getInt();
      // The old menu is fetched before the name changes, so listeners can receive both the old and
      // the new menu.
      MetaMenu currentMenu = getMenu(menuType);
      synchronized(theMenus) {
         theMenuNames[index] = name;
         theMenus[index] = null;
      }
      MetaMenu modifiedMenu = getMenu(menuType);
      
      modifyMenu(currentMenu, modifiedMenu, menuType);
   }

   /**
    * get MetaField by name.
    *
    * @param name internal field name of field
    *
    * @return the MetaField object or <code>null</code> if no such field exists
    */
   public MetaField getField(String name) {
      MetaField field = null;
      for(int i=0; i < theFields.size(); i++) {
         MetaField f = (MetaField)theFields.get(i);

         // This is a linear search and returns the first field with that name.
         if (f.getName().equals(name)) {
            field = f;
            break;
         }
      }
      return field;
   };

   /**
    * Notify the layout listeners that the given field got the focus.
    */
   void setFieldFocus(MetaField focusField) {
      layoutNotifier.fireFieldFocus(focusField);
   }
   
   /**
    * Get the specified Usx string.
    *
    * @param oUsxType the type of the desired userexit
    * @return the userexit string
    */
   public String getUsx(MaskUsxTypeEnum oUsxType) {
      return theUserexits[oUsxType.getInt()];
   };

   /**
    * Get main tab title.
    *
    * @return main tab title
    */
   public String getMainTabTitle() {
      return theMainTabTitle;
   }

   /**
    * Accessor for number of submasks.
    *
    * @return number sub masks
    */
   public int getSubMaskCount() {
      return getSubMasksDirect().size();
   };

   /**
    * Get a single submask.
    *
    * @param index The index of the desired submask
    * @return submask
    */
   public SubMask getSubMask(int index) {
      return getSubMasksDirect().elementAt(index);
   };

   protected Vector<SubMask> getSubMasksDirect() {
      synchronized (this) {
         if (theEntity == null) {
            // no submasks for masks without an entity
            trcMsg("Ignoring possible submask definitions for mask "+theName+"\n");
         } else {
            trcMsg("Examining submask definitions for form "+theName+" with main entity "+theEntity+"\n");

            MetaMenu menu = getMenu(MenuTypeEnum.BUT_NOS);

            if (menu == null) {
               trcMsg("No noselect-button menu found\n");
            } else {
               if (isTraced()) {
                  trcMsg("Using noselect-button menu "+menu+"\n");
               }

               // The submasks are rebuilt from the menu on every call when an entity and a menu
               // exist. Without them, an earlier list or an empty one is returned.
               theSubMasks = createSubMasks(menu);
            }
         }

         if (theSubMasks == null) {
           theSubMasks = new Vector<SubMask>();
         }
         trcMsg("Found "+theSubMasks.size()+" submask(s)\n");
      }

      return theSubMasks;
   };
   
   /**
    * Get a <b>copy</b> of the submasks vector containing all <code>SubMask</code> objects of this
    * form. The submasks are taken from the NOSELECT-Button menu (see also {@link #getMenu}).
    *
    * @return <code>Vector</code> with all SubMask elements, empty if there are none
    */

   public Vector<SubMask> getSubMasks() {
      // This returns a shallow copy: the Vector is new, but the SubMask objects are shared.
      return (Vector)getSubMasksDirect().clone();
   };

   /**
    * Get a direct enumeration to the submask collection contained in
    * this mask object.
    * @return Enumeration over submasks
    */
   public Enumeration<SubMask> subMasks() {
      // Unlike getSubMasks, this enumerates the internal vector.
      return getSubMasksDirect().elements();
   };
   
   /**
    * get geometry of this MaskDef.
    *
    * @return Geometry struct.
    */
   public Geometry getGeometry() {
      // A clone is returned, so changing it does not alter the mask geometry.
      return (Geometry) theGeometry.clone();
   };

   /**
    * get Enumeration of select MetaFields.
    *
    * @return an Enumeration with all fields for selection
    * @see MetaField for a description of field elements
    */
   public FieldEnumeration fields() {
      return new FieldEnum();
   };

   /**
    * get Enumeration of fields which are within the same multi language field group.
    * Use this method with care
    *
    * @return an Enumeration with all fields for selection or an empty enumeration
    * @see MetaField for a description of field elements
    */
   public FieldEnumeration lngFields(MetaField field) {
      return new LngFieldEnum(field);
   };

   public String toString() {
      StringBuffer s = new StringBuffer(512);
      s.append(getId()+"[name="+theName+", title="+theTitle+", icon="+theIcon+", "
              +"maskType=["+maskType+"], sigFields="+theSigFields+", maxRecords="+theRecordLimit+", geo="
              +theGeometry+", fields=[\n");
      for (int i = 0; i < theFields.size(); i++) {
         s.append("   [#"+i+": "+theFields.get(i)+"]");
         if (i<theFields.size()-1)
            s.append("\n");
      }
      s.append("]");

      return s.toString();
   };

   /**
    * Checks if this mask is a list, either a listdef or a full mask (static overload).
    *
    * @return true if this is a list mask
    */
   public boolean isList() {
      boolean result = false;

      if(getType() != null) {
         // The type string is checked for "L". The name suffix is used only when there is no type
         // string.
         result = ( -1 != (getType().indexOf("L")));
      }
      else {
         result = isList(getName());
      }
      return result;
   }

   /**
    * Checks if this mask is a form, either a formdef or a full mask (static overload).
    *
    * @return true if this is a form mask
    */
   public boolean isForm() {
      boolean result = false;

      if(getType() != null) {
         result = ( -1 != (getType().indexOf("F")));
      }
      else {
         result = isForm(getName());
      }
      return result;
      
   }
   
   /**
    * Checks if this mask is a combi form.
    *
    * @return true if this is a combi form mask
    */
   public boolean isCombiForm()
   {
      return isCombiForm(theName);
   }
   
   public static boolean isList(String sMask) {
      return (sMask.endsWith("_DATA") ||
              sMask.endsWith("LI")  || sMask.endsWith("LI-C") ||
              (-1 != sMask.indexOf("-TLI-")) || (-1 != sMask.indexOf("-SLI-")));
   }

   public static boolean isForm(String sMask) {
      return (sMask.endsWith("_FORM") ||
              sMask.endsWith("FR")    || sMask.endsWith("FR-C") ||
              (-1 != sMask.indexOf("-TFR-")) || (-1 != sMask.indexOf("-SFR-")) ||
              (-1 != sMask.indexOf("-CFR-")));
   }
   
   /**
    * Checks if a mask name is a combi form.
    *
    * @return true if this is a combi form mask name
    */
   public static boolean isCombiForm(String sMask)
   {
      return sMask.endsWith("CFR") || sMask.indexOf("-CFR-") != -1;
   }

   public static MaskTypeEnum getMaskType(String name) {
      MaskTypeEnum type = null;

      // Only suffixes are checked. A name matching none of them returns null.
      if (name.endsWith("SLI")) {
         type = MaskTypeEnum.ENT_LIST;
      }
      else if (name.endsWith("TLI")) {
         type = MaskTypeEnum.TYP_LIST;
      }
      else if (name.endsWith("ALI")) {
         type = MaskTypeEnum.AGG_LIST;
      }
      else if (name.endsWith("RLI")) {
         type = MaskTypeEnum.REF_LIST;
      } 
      else if (name.endsWith("SFR") ||
               name.endsWith("CFR")) // we cannot tell the difference here...
      {
           type = MaskTypeEnum.ENT_FORM;
      }
      else if (name.endsWith("TFR")) {
         type = MaskTypeEnum.TYP_FORM;
      }

      return type;
   }

   /**
    * Parse any potentially existing layout changes into this mask.
    */
   final synchronized void parseLayoutChanges(EciPar par, int startIndex) throws RepositoryException {
      enter("parseLayoutChanges", "startIndex="+startIndex);

      // A result of 0 means the start marker was not found.
      startIndex = par.find("START-LAYOUT-CHANGES", startIndex);
      if (startIndex == 0) {
         // No layout changes defined
         trcMsg("No layout changes detected\n");
      }
      else {
         try {
            startIndex++;
            // process new common layout changes information
            StringList maskInfo = par.getList(startIndex);
            if (isTraced())
               trcMsg("New maskInfo is "+maskInfo);
            // A changed title is only logged, never applied.
            if (!theTitle.equals(maskInfo.getString(2))) {
               // title changes are not applied
               trcMsg("Ignoring new title '"+maskInfo.getString(2)+"'\n");
            }

            // Entries are processed until the end marker or the last parameter. Existing
            // graphic-command fields are left untouched.
            for (int i = startIndex + 1; i<=par.getParNum(); i++) {
               if (par.get(i).equals("END-LAYOUT-CHANGES")) {
                  break;
               }

               // Get fieldinfo; skip for graphic commands
               StringList fieldInfo = par.getList(i);
               String fieldName = fieldInfo.getString(0);

               MetaField field = getField(fieldName);
               if ((field == null) ||
                   !field.isGraphicCommand())
               {
                  if (field == null) {
                     // new field
                     addField(new MetaField(getAxalantRepository(), fieldInfo));
                  } else {
                     // modified field
                     modifyField(field, new MetaField(getAxalantRepository(),fieldInfo));
                  }
               }
            } // for all fields
         }
         catch (Throwable t) {
            errMsg("Unable to parse layout information: "+t+"\n");
            Trace.printStackTrace(this, t);
         }
      } // if layout changes exist

      leave("parseLayoutChanges", "");
   }

   private void addField(MetaField field) {
      trcMsg("Adding field "+field+"\n");
      theFields.add(field);
      layoutNotifier.fireFieldAdded(field);
   }

   private void modifyField(MetaField currentField,
                            MetaField modifiedField)
   {
      trcMsg("Replacing field "+currentField);
      trcMsg("     with field "+modifiedField);
      // Listeners are notified before the replacement, so during the callback theFields still
      // holds the old field.
      layoutNotifier.fireFieldModified(currentField, modifiedField);
      theFields.setElementAt(modifiedField,
                             theFields.indexOf(currentField));
   }
   
   private void modifyMenu(MetaMenu currentMenu,
                           MetaMenu modifiedMenu,
                           MenuTypeEnum type)
   {
      trcMsg("Replacing menu"+currentMenu);
      trcMsg("     with menu"+modifiedMenu);
      // Without a previous menu, the change is reported as an addition instead of a modification.
      if (currentMenu != null) {
         layoutNotifier.fireMenuModified(currentMenu,
                                         modifiedMenu,
                                         type);
      } else {
         layoutNotifier.fireMenuAdded(modifiedMenu,
                                      type);
      }
   }

   /**
    * Get the RCS Id of this class.
    *
    * @return RCS Id
    */
   public String getRCSId() {
      return getClassRCSId();
   };

   /**
    * Get the RCS Id of this class.
    *
    * @return RCS Id
    */
   public static String getClassRCSId() {
      return "$Id: MetaMask.java,v 34.23 2007/09/28 14:47:48 builder Exp $";
   };

   /**
    * get mask description for a mask from database.
    */
   protected final void readDefinition(String usxName, String usxPar) throws RepositoryException {
      readDefinition(usxName, usxPar, true, true);
   }
   
   protected final void readDefinition(String usxName, String usxPar, boolean callPreMaskUsx, boolean allFields) throws RepositoryException {
    readDefinition(usxName, usxPar, callPreMaskUsx, allFields ? "on" : "off");
   }
   
   protected final void readDefinition(String usxName, String usxPar, boolean callPreMaskUsx, String allFields) throws RepositoryException {
      EciPar par = null;

      // This is set before the call, so it is present even when the call fails.
      creatingUsx = new UsxCall(usxName+" "+usxPar);

      try {
          EciParBuffer inPar = new EciParBuffer();
         inPar.add(usxName);
         inPar.addNew(usxPar);
         inPar.addNew(callPreMaskUsx ? "on" : "off");
         inPar.addNew(allFields); 
         inPar.end();
         // The inputs go in this order: userexit name, its parameter string, the pre-mask flag as
         // "on"/"off", then the all-fields value.
         par = callEci("eci_rea_mas_def", inPar);
      }
      catch (CallException e) {
         throw new RepositoryException("Could not read definition of mask "+theName, e);
      }

      readDefinition(par, 1);
   }

   /**
    * get mask description from returned parameters.
    */
   protected final void readDefinition(EciPar par, int startIndex) {
      // The rest of the header is read positionally: each argument-less get() or getInt() takes
      // the next value after this one. Reordering any read below shifts every later field, so the
      // reads must stay in step with the order in which the values arrive.
      theName = par.get(startIndex);
      // An empty type value would throw StringIndexOutOfBoundsException here.
      theType = par.get().charAt(0);
      setTitle(par.get());

      theGeometry = new Geometry();
      theGeometry.row  = par.getInt(false);
      theGeometry.col  = par.getInt(false);
      theGeometry.len  = par.getInt(false);
      theGeometry.lenVir = par.getInt(false);
      theGeometry.wid  = par.getInt(false);
      theGeometry.widVir = par.getInt(false);

      // skip two values not used here
      par.get();
      par.get();


      theSigFields = par.getInt();
      theRecordLimit = par.getInt();

      // set various menu names (or null, if not existent)
      for(MenuTypeEnum type : MenuTypeEnum.values()) {
         String menu = par.get();
         // Empty menu names become null, so getMenu treats them as "no menu" and never tries to
         // create one.
         if ((menu != null) && (menu.length() == 0))
            menu = null;
         theMenuNames[type.getInt()] = menu;

         trcMsg(type.getDescription()+" = "+menu+"\n");
      }

      for (MaskUsxTypeEnum usxType : MaskUsxTypeEnum.values()) {
         theUserexits[usxType.getInt()] = par.get();
      }

      // This must run after the userexits are read, because it parses the PRE_MASK userexit. It
      // must also run after setTitle above, because it may shorten that title.
      createTitleFields(getUsx(MaskUsxTypeEnum.PRE_MASK));

      theJoin       = par.get();
      theOriginTable = par.get();

      theJoinTable    = par.get();
      theParentEntity = par.get();
      theChildEntity  = par.get();
      // Not all masks have an entity - in that case use the child entity
      if (theEntity == null) {
         theEntity = theChildEntity;
      }
      theParentTable  = par.get();

      // Without an explicit icon, derive the icon name from the entity
      if ((getIconName() == null) &&
          (theEntity != null) &&
          (theEntity.length() > 0)) {
         setIconName(theEntity.toLowerCase());
      }

      String sWdgType = par.get();
      if ((sWdgType == null) || (sWdgType.trim().length() == 0)) {
         widgetType = null;
      } else {
         try {
            widgetType = WidgetTypeEnum.fromValue(sWdgType);
         } catch (NoSuchElementException e) {
            errMsg("Unknown widget type "+sWdgType);
         }
      }

      theViewName = par.get();
      String filter = par.get();
      // A missing filter value counts as using the filter. Otherwise only "y" or "Y" enables it.
      theUseFilter = ((filter == null) || filter.equalsIgnoreCase("y"));
      // The field count is read from parameter startIndex+1, and the field definitions from
      // startIndex+2 onward, one list per field. With startIndex 1 and a count of 3, the fields
      // are parameters 3, 4 and 5.
      int iCount = par.getInt(startIndex+1);

      theFields = new Vector<MetaField>(iCount);
      int iFldIndex =  startIndex + 2;

      // A field whose definition fails is logged and left out, so theFields can be shorter than
      // iCount.
      for(int i=0; i<iCount; i++) {
         try {
            theFields.addElement(getAxalantRepository().createMetaField(par.getList(i+iFldIndex)));
         }
         catch (RepositoryException e) {
            errMsg("Illegal field definition: "+par.getList(i+iFldIndex)+"\n");
            Trace.printStackTrace(this, e);
         }
      }

      adaptSiblings();

      if (isTraced()) {
         trcMsg("Created MetaMask "+this);
      }
   }

   private void createTitleFields(String preMaskUsx) {
      UsxCall usx = new UsxCall(preMaskUsx);
      UsxCallIterator it = usx.calls();

      while (it.hasNext()) {
         UsxCall c = it.nextCall();
         if (c.getName().equals("cch_dyn_tit")) {
            if (isTraced()) {
               trcMsg("Detected dynamic mask title definition: "+c);
            }

            // Each cch_dyn_tit call replaces the field list, so only the last such call counts.
            titleFields = new StringArray();
            // The parameter is a comma-separated list of field names. For example, "NR,NAME" gives
            // two title fields.
            StringTokenizer st = new StringTokenizer(c.getParam(), ",");
            while (st.hasMoreTokens()) {
               String fieldName = st.nextToken();
               trcMsg("Adding field "+fieldName+" to the list\n");
               titleFields.add(fieldName);
            }

            // Strip 'dynamic' part from title, as it will be retrieved differently
            int pos = getTitle().indexOf(DYN_TITLE_DELIM);
            if (pos != -1) {
               setTitle(getTitle().substring(0, pos));
            }
         }
      }
   }

   private void adaptSiblings() {
      for (int i = 0; i < theFields.size(); i++) {
         MetaField f = (MetaField)theFields.get(i);
         // Each visible multi-language field copies its access to all of its siblings. When
         // several siblings are visible, the last one processed wins.
         if (f.isMultiLng())
            if (f.isVisible()) {
               FieldEnumeration it = lngFields(f);
               while (it.hasMoreElements()) {
                  it.nextField().copyAccess(f);
               }
            }
      }
   }
   
   // submask creation - helper to getSubMasksDirect
   protected Vector<SubMask> createSubMasks(MetaMenu menu) {
      Vector<SubMask> subMasks = new Vector<SubMask>();
   
      MetaMenu.SelectionEnumeration it = menu.selections();
      int subMaskIndex = 0;
      while (it.hasMoreElements()) {
         MetaMenuSelection sel = it.nextElement();
         
         // select only submask type selections
         if (sel.getText().startsWith("@TABT:")) {
            // set main tab title to first encountered submask title which is not a sub-submask
            if (((sel.getParam().length() <= 2) ||
                 (sel.getParam().charAt(1) != '>')) &&
                (theMainTabTitle.length() == 0))
            {
               theMainTabTitle = sel.getText();
               // The prefix itself contains a colon, so "@TABT:Parts" gives "Parts".
               int iPos = theMainTabTitle.indexOf(':');
               if (iPos != -1) {
                  theMainTabTitle = theMainTabTitle.substring(iPos+1, theMainTabTitle.length());
               }
               trcMsg("Setting MainTabTitle to "+theMainTabTitle+"\n");
            }

            try {
               SubMask sub = new SubMask(getAxalantRepository(), theEntity, sel, subMaskIndex);

               // submasks of type 5 are ignored
               if (sub.getType() == 5) {
                  if (isTraced()) {
                     trcMsg("Ignoring submask "+sub+" for selection "+sel+"\n");
                  }
                  continue;
               }

               // The index counts only submasks that are actually added. Ignored type-5 entries
               // and failed selections do not use an index.
               subMaskIndex += 1;
               subMasks.addElement(sub);
               if (isTraced()) {
                  trcMsg("Added submask "+sub+" for selection "+sel+"\n");
               }
            }
            catch (RepositoryException e) {
               if (isTraced()) {
                  trcMsg("Ignoring selection "+sel+": "+e+"\n");
               }
            }
         }
      } // while more menu selections
      
      return subMasks;
   }

// complete internal object state
   private UsxCall creatingUsx;        // Usx object which has created this mask

   private String theName;
   private String theTitle;
   private char   theType;
   
   private String  theIcon;            // icon name without path and ext or null
   private String theEntity;           // name of the top entity (childentity)
   private Geometry theGeometry;
   private int theSigFields;
   private int theRecordLimit;
   private MaskTypeEnum maskType;
   private WidgetTypeEnum widgetType;
   private String theJoin;

   private String[] theMenuNames = new String[MenuTypeEnum.getCount()];
   private MetaMenu[] theMenus = new MetaMenu[MenuTypeEnum.getCount()];

   private String[] theUserexits = new String[MaskUsxTypeEnum.getCount()];

   private String theOriginTable;
   private String theJoinTable;
   private String theParentTable;

   private String theParentEntity;
   private String theChildEntity;
   private String theViewName;

   private Vector<MetaField> theFields;

   private Vector<SubMask> theSubMasks;
   private LayoutListenerNotifier layoutNotifier;

   private String theMainTabTitle = "";

   private StringList titleFields;
   private boolean theUseFilter;

   /**
    * Enumeration for accessing all select fields of <code>MetaMask</code> object.
    *
    * @see #fields
    */
   protected
   class FieldEnum implements FieldEnumeration {

      public boolean hasMoreElements() {
         return theIndex < theFields.size();
      }

      public MetaField nextElement() {
         // At the end this returns null instead of throwing. The enumeration reads theFields live.
         return hasMoreElements() ? theFields.get(theIndex++) : null;
      }

      public MetaField nextField() {
         return nextElement();
      }

      private int theIndex = 0;
   } // FieldEnum

   /**
    * Enumeration for accessing all multi language fields compatible with a specific
    * <code>MetaField</code>.
    *
    * @see #lngFields(MetaField)
    */
   protected
   class LngFieldEnum implements FieldEnumeration {
      private Enumeration<MetaField> it;

      public LngFieldEnum(MetaField orgField) {
         Vector<MetaField> lngFields = new Vector<MetaField>();

         if (orgField.isMultiLng()) {
            // Siblings share the name up to the last '_' and have the same total length. "DESC_EN"
            // matches "DESC_DE" but not "DESC_ENG".
            int pos = orgField.getOrgName().lastIndexOf('_');

            if (pos != -1) {
               String sName = orgField.getOrgName().substring(0, pos); // strip of suffix
               int iLength  = orgField.getOrgName().length();
               MetaField f = null;

               for (int i = 0; i < theFields.size(); i++) {
                  f = (MetaField)theFields.get(i);

                  if (!f.getOrgName().equals(orgField.getOrgName()) && // not yourself
                      f.isMultiLng() &&                                // is multilang
                      f.getOrgName().length() == iLength &&            // name plus suffix
                      f.getOrgName().startsWith(sName)) {              // starts identical

                     lngFields.addElement(f);
                  }
               }
            }
         }
         // The siblings are collected once, so later changes to theFields are not seen.
         it = lngFields.elements();
      }

      public boolean hasMoreElements() {
         return it.hasMoreElements();
      }

      public MetaField nextElement() {
         return it.nextElement();
      }

      public MetaField nextField() {
         return nextElement();
      }

   } // LngFieldEnum

}
