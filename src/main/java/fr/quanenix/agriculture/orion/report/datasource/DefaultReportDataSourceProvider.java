package fr.quanenix.agriculture.orion.report.datasource;

import fr.quanenix.agriculture.orion.Application;
import fr.quanenix.agriculture.orion.Context;
import fr.quanenix.agriculture.orion.Factory;
import fr.quanenix.agriculture.orion.context.ApplicationSession;
import fr.quanenix.agriculture.orion.context.BusinessSearchContext;
import fr.quanenix.agriculture.orion.dao.BusinessDAO;
import fr.quanenix.agriculture.orion.factory.BusinessDAOFactory;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.report.ReportDataSource;
import fr.quanenix.agriculture.orion.report.ReportDataSourceProvider;
import fr.quanenix.agriculture.orion.report.ReportException;

import java.util.Collection;

/**
 * Source de données par défaut d'un rapport : les objets métier sélectionnés du contexte de recherche, sinon ceux
 * que trouve la requête du contexte (celle de la dernière liste) par le DAO de sa classe, dans la limite du nombre
 * d'objets du contexte. Les objets sont remis au rapport par une {@link ReportCollectionBeanDataSource}.
 */
public class DefaultReportDataSourceProvider implements ReportDataSourceProvider {

	@Override
	public ReportDataSource getReportDataSource(String reportName, BusinessSearchContext context) throws Exception {
		Collection beans = context.getSelection();
		// An empty selection is treated like no selection and falls back to the context's query.
		// That query must name a class, or the error carries the report name.
		if (beans == null || beans.isEmpty()) {
			if (context.getQuery() == null || context.getQuery().getClazz() == null) {
				throw new ReportException(Messages.getMessage("report.datasource.DefaultReportDataSourceProvider.noData")
						+ reportName);
			}
			// The DAO receives the whole search context, so its criteria and object limit decide
			// what is returned.
			beans = getBusinessDAO(context, context.getQuery().getClazz()).findBy(context);
		}
		return new ReportCollectionBeanDataSource(reportName, beans);
	}

	/**
	 * @return le DAO de la classe, créé par la fabrique de DAO de l'application du contexte
	 */
	protected BusinessDAO getBusinessDAO(BusinessSearchContext context, Class businessClass) throws Exception {
		ApplicationSession session = context.getApplicationSession();
		// The session's application comes first. Without a session the current Context is used,
		// and without either the application is null.
		Application application = session != null ? session.getApplication()
				: Context.getCurrentContext() == null ? null : Context.getCurrentContext().getApplication();
		Factory factory = application == null ? null : application.getFactory(BusinessDAOFactory.class.getName());
		// A null factory also fails this test, so a missing application or factory ends in the
		// same ReportException naming the class.
		if (!(factory instanceof BusinessDAOFactory)) {
			throw new ReportException(Messages.getMessage("report.datasource.DefaultReportDataSourceProvider.noDAO")
					+ businessClass.getName());
		}
		return ((BusinessDAOFactory) factory).createBusinessDAO(businessClass.getName());
	}
}
