/*
 * Builds a report from the settings of the current ReportView and supplies the data for it.
 * getSelectedReport creates a Report named and labelled after the view, loads the view's Target
 * class and data source provider class by name, and stores the report and the provider on the
 * controller. getReportDataSource reads those stored values, so it can only run after
 * getSelectedReport. Its search context takes the query and maximum object count from the list
 * controller whose action led here, and it uses the session clipboard contents as the selection,
 * then clears the clipboard. Engines are kept in a map keyed by their class name.
 */
package fr.quanenix.agriculture.orion.controller.report;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.orion.Action;
import fr.quanenix.agriculture.orion.Controller;
import fr.quanenix.agriculture.orion.OrionException;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.BusinessContext;
import fr.quanenix.agriculture.orion.context.BusinessSearchContext;
import fr.quanenix.agriculture.orion.controller.BaseController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.navigation.NavigationContext;
import fr.quanenix.agriculture.orion.report.Engine;
import fr.quanenix.agriculture.orion.report.Report;
import fr.quanenix.agriculture.orion.report.ReportDataSource;
import fr.quanenix.agriculture.orion.report.ReportDataSourceProvider;
import fr.quanenix.agriculture.orion.report.ReportException;
import fr.quanenix.agriculture.orion.report.Target;
import fr.quanenix.agriculture.orion.view.ReportView;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ReportController extends BaseController {

    private Report report;

    private ReportDataSourceProvider reportDataSourceProvider;

    /**
     * Keys are fully qualified engine class names, so adding a second engine of the same class
     * replaces the first.
     */
    private Map engines = new HashMap();

    /**
     * Builds the selected report from the view and sets the report data source provider.
     * @return the selected report
     */
    public Report getSelectedReport() throws Exception, ReportException {
        // Get selected report
        ReportView rv = (ReportView) getView();
        Report r = new Report(rv.getName());
        r.setLabel(rv.getLabel());
        // If the view has no target, or the target class cannot be instantiated, a ReportException
        // is thrown before setReport, and the previously stored report is kept.
        Target implClass = this.getTarget();
        r.setTarget(implClass);
        this.setReport(r);
        String className = rv.getDataSourceProvider();
        // Reflection needs an accessible no-argument constructor; unlike getTarget, failures here
        // are not wrapped and propagate as they are.
        Object instance = Class.forName(className).newInstance();
        setReportDataSourceProvider((ReportDataSourceProvider) instance);
        return r;
    }
    public ReportDataSource getReportDataSource() throws Exception {
        ReportDataSource dataSource = null;
        try {
            // getBusinessContext builds a fresh search context on every call.
            BusinessSearchContext searchContext = (BusinessSearchContext) getBusinessContext();      
            ApplicationSession as = getApplicationSession();
            // The clipboard is consumed: a second call after the clear no longer sees the earlier
            // clipboard contents as its selection.
            searchContext.setSelection(as.getClipboard().toDatas());
            // Clipboard content is used as selection, then cleared
            as.getClipboard().clear();
            // Uses the report stored by getSelectedReport; that method must have been called
            // first.
            dataSource = getReportDataSourceProvider().getReportDataSource(report.getName(), searchContext);
            dataSource.initialize();
        } catch (SQLException e) {
            throw new OrionException(Messages.getMessage("controller.report.ReportController.sqlError") + e.getMessage());
        }
        return dataSource;
    }
    public void setReport(Report report) {
        this.report = report;
    }
    public Report getReport() throws Exception {
        return this.report;
    }
    public ReportDataSourceProvider getReportDataSourceProvider() {
        return this.reportDataSourceProvider;
    }

    public void setReportDataSourceProvider(ReportDataSourceProvider reportDataSourceProvider) {
        this.reportDataSourceProvider = reportDataSourceProvider;
    }
    
    public Target getTarget() throws ReportException
    {
    	ReportView rv = (ReportView) getView();
    	String target = rv.getTarget();
    	if(target == null)
    	{
    		throw new ReportException(Messages.getMessage("controller.report.ReportController.nullReportTarget"));
    	}
    	Class implClass = null;
    	Target u = null;
    	try
    	{
    		// Any failure, including a missing class, a missing or inaccessible constructor, or a
    		// class that is not a Target, becomes a ReportException naming the class and the
    		// cause.
    		implClass = Class.forName(target);
    		u = (Target)implClass.newInstance();	    		
    	}
    	catch(Exception e)
    	{
    		throw new ReportException(Messages.getMessage("controller.report.ReportController.instanciationClasseImpossible")+ target+" : "+e.getMessage());
    	}  
    	return u;
    }
    
    @Transactional
    public void addEngine(Engine engine) {
        // A null engine is rejected with a localized NullPointerException instead of failing later
        // in the getClass call.
        if(engine == null)
            throw new NullPointerException(Messages.getMessage("controller.report.ReportController.engineAddImpossible"));
        engines.put(engine.getClass().getName(), engine);
        
    }
    public Engine getEngine(String classname) {
        return (Engine) engines.get(classname);
    }
    
	@Override
	@Transactional
	public void processControllerEvent( ControllerEvent controllerEvent ) throws Exception
    {
		// On an initialize or refresh event, "initialized" is fired before the superclass
		// processes the event.
		if ( controllerEvent.getType() == "do initialize" || controllerEvent.getType() == "do refresh" ) {
			fireControllerEvent( new ControllerEvent( this, "initialized", null ) );
		} 
        
        super.processControllerEvent(controllerEvent);
    }
	@Override
    public BusinessContext getBusinessContext() {
        BusinessSearchContext searchContext = (BusinessSearchContext) createBusinessContext(BusinessSearchContext.class);
        // Initiate query with last ResultListController's query
        NavigationContext context = getNavigationContext();
        // The source action's controller seeds the query and maximum object count only when it is
        // a ListController; otherwise the search context keeps its defaults.
        Action selectionAction = context.getNavigationRecorder().getSourceAction();
        Controller sourceController = selectionAction.getController();
        if (sourceController instanceof ListController) {
            ListController listController = (ListController) sourceController;
            searchContext.setQuery(((ListController) sourceController).getQuery());
            searchContext.setMaxObjects(listController.getMaxObjects());
        }
        return searchContext;
    }

    
	
}
