package com.jalvono.er.axalant;

import com.jalvono.share.callable.CallableTypeEnum;

/**
 * Enumeration of a Callable type
 *
 * @see UsxCallableManager
 * @see UsxCallable
 * @see UsxCallableResult
 */
public class UsxCallableTypeEnum extends CallableTypeEnum {

   /**
    * Protected so subclasses can add types; the types here use the codes 200 to 207.
    */
   protected UsxCallableTypeEnum(int value, String name) { super(value, name); }

   /**
    * Maps a menu or button type to a call type: EDT gives EDIT, SEL gives SELECT, NOS gives
    * NOSELECT, and any other value gives DEFAULT. The RELSELECT, RELNOSELECT, FIELD and
    * SELECT_ACTION types are never returned here.
    */
   public static UsxCallableTypeEnum fromMenuType(MenuTypeEnum menuType) {
      UsxCallableTypeEnum   type = DEFAULT;

      // Compared by identity, so each menu type must be one shared instance.
      if(menuType == MenuTypeEnum.MEN_EDT || menuType == MenuTypeEnum.BUT_EDT)
         type = EDIT;
      else if(menuType == MenuTypeEnum.MEN_SEL ||menuType == MenuTypeEnum.BUT_SEL)
         type = SELECT;
      else if(menuType == MenuTypeEnum.MEN_NOS || menuType == MenuTypeEnum.BUT_NOS)
         type = NOSELECT;
      return type;
   }

   /**
    * DEFAULT type. Used when the type is not known.
    */
   public static final UsxCallableTypeEnum DEFAULT = new UsxCallableTypeEnum(200, "Default");

   /**
    * Type used for calls that do not need a selection.
    */
   public static final UsxCallableTypeEnum NOSELECT = new UsxCallableTypeEnum(201, "NoSelectUsx");
   /**
    * Type used for calls on a selection.
    */
   public static final UsxCallableTypeEnum SELECT = new UsxCallableTypeEnum(202, "SelectUsx");
   /**
    * Type used in "relationship" context for calls that do not need a selection.
    */
   public static final UsxCallableTypeEnum RELNOSELECT = new UsxCallableTypeEnum(203, "RelNoSelectUsx");
   /**
    * Type used in "relationship" context for calls on a selection.
    */
   public static final UsxCallableTypeEnum RELSELECT = new UsxCallableTypeEnum(204, "RelSelectUsx");

   /**
    * Type used for edit calls.
    */
   public static final UsxCallableTypeEnum EDIT = new UsxCallableTypeEnum(205, "EditUsx");

   /**
    * Type used for field calls.
    */
   public static final UsxCallableTypeEnum FIELD = new UsxCallableTypeEnum(206, "FieldUsx");

   /**
    * Type used for select actions.
    */
   public static final UsxCallableTypeEnum SELECT_ACTION = new UsxCallableTypeEnum(207, "SelectAction");

}
