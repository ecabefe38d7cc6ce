/*
 * Holds public static final String constants that serve as event type names, covering lifecycle,
 * object editing, login, action execution, application, paging, wizard, qfc query, selection,
 * menu, preference and scenario events. Because each one is a compile-time constant, its value is
 * copied into every class that reads it, so changing a value means recompiling those classes as
 * well. All values are distinct, so two constants never collide when they are compared by string
 * value.
 */
package fr.quanenix.agriculture.orion.event;

/**
 * Enumeration of generic events fired by Orion
 * 
 *
 */
public final class Events {
    /**
     * Most requests have a matching notification whose value is a separate phrase. For example,
     * DO_INITIALIZE is "do initialize" and INITIALIZED is "initialized", and DO_REFRESH stands
     * alone with no such partner.
     */
    public static final String DO_INITIALIZE = "do initialize";
    public static final String EXITING_VIEW = "exiting view"; // to warn current controller its view is about to be left
    public static final String INITIALIZED = "initialized";
    public static final String DO_REFRESH = "do refresh";
    public static final String DO_UPDATE_MODEL = "do update model";
    public static final String MODEL_UPDATED = "model updated";
    /**
     * This value has no "do " prefix even though the constant name starts with DO_, so the value
     * cannot be derived from the name.
     */
    public static final String DO_ADD_OBJECT = "add object";
    public static final String OBJECT_ADDED = "object added ";
    public static final String DO_DELETE_OBJECT = "do delete object";
    public static final String OBJECT_DELETED = "object deleted";
    public static final String OBJECT_SELECTED = "object selected";
    public static final String DO_COPY_OBJECTS = "do copy objectS";
    public static final String OBJECTS_COPIED = "objects copied";
    public static final String DO_CUT_OBJECTS = "do cut objects";
    public static final String OBJECTS_CUT = "objects cut";
    public static final String DO_SAVE_OBJECT = "do save object";
    public static final String DO_SAVE_ALL = "do save all";
    public static final String OBJECT_SAVED = "object saved";
    public static final String DO_FILTER = "do filter";
    public static final String FILTERED = "filtered";
    public static final String DO_QUERY = "do query";
    public static final String QUERIED = "queried";
    public static final String DO_PROCESS_ACTION = "do process action";
    public static final String LOGIN_FAILURE = "login failure";
    public static final String LOGIN_SUCCESS = "login success";
    public static final String LOGIN_MAX_ATTEMPTS_REACHED = "login max attempts reached";
    public static final String BEFORE_ACTION_EXECUTE = "before action execution";
    public static final String AFTER_ACTION_EXECUTE = "after action execution";
    public static final String ACTION_EXECUTE_FAILURE = "action execution failure";
    public static final String APPLICATION_STARTED = "application started";
    public static final String APPLICATION_STOPPED = "application stopped";
    public static final String APPLICATION_SESSION_CREATED = "application session created";
    /**
     * Like DO_ADD_OBJECT, the value drops the "do " prefix, and DO_INSPECT_CHILDREN below does the
     * same.
     */
    public static final String DO_INSPECT_OBJECT = "inspect object";
    public static final String OBJECT_INSPECTED = "object inspected";
    public static final String VIEW_MODIFIED = "view modified";
    /**
     * These three paging types have no DO_ prefix and no matching notification constant.
     */
    public static final String LIST_NEXT_PAGE = "next page";
    public static final String LIST_PREVIOUS_PAGE = "previous page";
    public static final String LIST_GOTO_PAGE = "goto page";
    public static final String SELECT_PANEL = "select panel";
    /**
     * The wizard types pair step navigation with save variants, and each value is kept distinct
     * from the others, for example "save and next step" versus "save and next".
     */
    public static final String WIZARD_NEXT_STEP = "next step";
    public static final String WIZARD_PREVIOUS_STEP = "previous step";
    public static final String WIZARD_SAVE_AND_NEW = "save and new";
    public static final String WIZARD_SAVE_AND_NEXT_STEP = "save and next step";
    public static final String WIZARD_SAVE_AND_NEXT = "save and next";
    public static final String DO_INSPECT_CHILDREN = "inspect children";
    public static final String NEW_OBJECT = "start new object";
    public static final String NEXT_OBJECT = "next object";
    /**
     * The QFC_ constants carry values that do not all mention qfc, for example QFC_UPDATE_QUERY is
     * "do update query", so search by constant name rather than by value.
     */
    public static final String QFC_INITIALIZE_QUERY = "initialize qfc query";
    public static final String QFC_RESET_QUERY = "reset qfc query";
    /**
     * Update the Query from qfc
     */
    public static final String QFC_UPDATE_QUERY = "do update query";
    /**
     * Its value differs from QFC_UPDATE_QUERY's only in the verb, so the two cannot be told apart
     * by prefix alone.
     */
    public static final String QFC_FORCE_QUERY = "do force query";
    /**
     * load and apply the preferences qfc
     */
    public static final String QFC_LOAD_AND_APPLY_PREFERENCE = "load and apply preference";
    /**
     * Update the Query from the view of qfc
     */
    public static final String QFC_UPDATE_QUERY_FROM_VIEW = "update query from view";
    /**
     * Update the View Of qfc if needed
     */
    public static final String QFC_UPDATE_VIEW_FROM_QUERY_IF_NEEDED = "update view qfc query if needed";
    /**
     * save the Query preferences . from view of qfc
     */
    public static final String QFC_SAVE_PREFERENCE_FROM_VIEW = "save query preference from view";
    public static final String QFC_PREFERENCE_SAVED = " query preference saved";
    /**
     * From here on, each value is exactly its constant's own name. For example, DO_SELECT is
     * "DO_SELECT", unlike the lowercase phrases used above.
     */
    public static final String DO_ASSIGNATION = "DO_ASSIGNATION";
    public static final String ASSIGNED = "ASSIGNED";
    public static final String DO_SELECT = "DO_SELECT";
    public static final String DO_RESET_SELECTION = "DO_RESET_SELECTION";
    /**
     * The request and notification pair for page size follows the same naming scheme,
     * UPDATE_ROWS_PER_PAGE and ROWS_PER_PAGE_UPDATED.
     */
    public static final String UPDATE_ROWS_PER_PAGE = "UPDATE_ROWS_PER_PAGE";
    public static final String ROWS_PER_PAGE_UPDATED = "ROWS_PER_PAGE_UPDATED";
    public static final String SELECT_MENU_ITEM = "SELECT_MENU_ITEM";
    public static final String SELECT_MENU_ITEM_FROM_BUSINESS = "SELECT_MENU_ITEM_FROM_BUSINESS";
    public static final String RESET_MENU_ITEM = "RESET_MENU_ITEM";
    public static final String PROCESS_RULES = "PROCESS_RULES";
    public static final String DO_START_COMPLETION = "DO_START_COMPLETION";
    public static final String DO_END_COMPLETION = "DO_END_COMPLETION";
    public static final String SET_DEFAULT_PREFERENCE = "SET_DEFAULT_PREFERENCE";
    public static final String DELETE_DEFAULT_PREFERENCE = "DELETE_DEFAULT_PREFERENCE";
    public static final String SET_HIDDEN_SCENARIO = "SET_HIDDEN_SCENARIO";
    public static final String SCENARIO_DUPLICATE_FROM_VIEW = "SCENARIO_DUPLICATE_FROM_VIEW";
}
