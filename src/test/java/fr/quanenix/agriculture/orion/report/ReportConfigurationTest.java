/*
 * Runs report configurations through the same controllers and actions the report pages use: the
 * reports of a context grouped by target, a custom copy of a report, per-community visibility, and
 * a member hiding a report. One test runs a single scenario in order, switching the acting member
 * on the shared session between steps. Each step rebuilds the reports page with openReportsPage,
 * then checks the listed labels, messages and database rows, so later steps depend on what earlier
 * ones saved.
 */
package fr.quanenix.agriculture.orion.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.context.DefaultApplicationSession;
import fr.quanenix.agriculture.orion.controller.FarmContext;
import fr.quanenix.agriculture.orion.controller.form.FormController;
import fr.quanenix.agriculture.orion.controller.list.ListController;
import fr.quanenix.agriculture.orion.controller.report.ReportController;
import fr.quanenix.agriculture.orion.event.ControllerEvent;
import fr.quanenix.agriculture.orion.event.ControllerListener;
import fr.quanenix.agriculture.orion.i18n.Messages;
import fr.quanenix.agriculture.orion.message.Message;
import fr.quanenix.agriculture.orion.metadata.report.ReportsMetadata;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.preference.Community;
import fr.quanenix.agriculture.orion.preference.Member;
import fr.quanenix.agriculture.orion.report.configuration.CustomReportConfiguration;
import fr.quanenix.agriculture.orion.report.configuration.ReportConfiguration;
import fr.quanenix.agriculture.orion.report.configuration.ReportConfigurationsByTarget;
import fr.quanenix.agriculture.orion.report.configuration.ReportVisibilityForCommunity;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Les configurations de rapport, par les contrôleurs et les actions que joignent les pages de l'exemple
 * (reports/reports.xhtml, customReport.xhtml, visibility.xhtml) : les rapports du contexte « parcelles » groupés par
 * cible ; Alice personnalise la liste des parcelles (la fiche parcelle, que le catalogue ne permet pas de
 * personnaliser, est refusée), la rend visible de « Vergers du Sud » ; Bob, membre de cette communauté, la voit et
 * masque pour lui le bilan ; Carol, hors de la communauté, ne la voit pas.
 */
public class ReportConfigurationTest {

    /**
     * Kernel definition this test starts from, holding the report controllers and the report
     * catalogue the test reads.
     */
    static final String KERNEL = "fr/quanenix/agriculture/orion/report/kernel-configurations.xml";

    private static FarmContext farms;

    @BeforeClass
    public static void start() throws Exception {
        farms = FarmContext.start(KERNEL);
        // Emptying these tables once before the class, with cascade for dependent rows, leaves no
        // earlier members, communities or preferences to change the expected labels and counts.
        FarmDatabase.execute("truncate orion_scenario_item, orion_scenario_community, orion_scenario_default_member,"
                + " orion_scenario_hidden_member, orion_scenario, orion_preference_attribute,"
                + " orion_query_preference_community, orion_member_default_query_pref, orion_community_member,"
                + " orion_community_admin, orion_preference, orion_owner cascade");
    }

    @AfterClass
    public static void stop() throws Exception {
        if (farms != null) {
            farms.stop();
        }
    }

    @Test
    public void customConfigurationsAreCreatedAndSharedWithCommunities() throws Exception {
        Member alice = member("alice");
        Member bob = member("bob");
        Member carol = member("carol");
        // Here both alice and bob are plain members of the south community, with no administrator.
        Community south = new Community();
        south.setName("Vergers du Sud");
        south.addMember(alice);
        south.addMember(bob);
        Community cereals = new Community();
        cereals.setName("Céréaliers");
        cereals.addMember(alice);
        // Members are saved before the communities that list them, all in one transaction.
        save(alice, bob, carol, south, cereals);

        // les rapports du contexte des parcelles (hérités de l'exploitation), groupés par cible
        ReportsMetadata catalogue = (ReportsMetadata) farms.getSession().getMetadatasContext().getMetadatasManager()
                .getMetadata(ReportsMetadata.class);
        // Activating the parcel context is what makes the catalogue's parcel reports available,
        // alongside those inherited from the farm.
        farms.getSession().getMetadatasContext().addActiveMetadata(catalogue.getContextMetadata("parcelles"));
        actAs(alice);
        ListController configurations = openReportsPage();
        // Before any customization, the page lists the catalogue's three reports for the first
        // target.
        assertEquals(List.of("Bilan de l'exploitation", "Liste des parcelles", "Fiche parcelle"), labels(configurations));

        // la fiche parcelle ne se personnalise pas ; la liste des parcelles devient « Mes parcelles »
        configurations.forceSelection(List.of(2));
        farms.process(farms.action("customizeReportAction", configurations));
        // The refusal shows only the impossible-duplicate message, and no custom form is opened.
        assertEquals(List.of(Messages.getMessage(
                "action.preference.report.CreateCustomReportConfigurationAction.ImpossibleDuplicateMsg")), messages());
        configurations.forceSelection(List.of(1));
        // Customizing the parcel list (index 1) navigates to the custom report page, whose form
        // already holds a copy.
        assertEquals("/reports/customReport.xhtml",
                farms.process(farms.action("customizeReportAction", configurations)));
        FormController form = farms.controller("customReportForm");
        CustomReportConfiguration custom = (CustomReportConfiguration) form.getFormModel().getObject();
        // The copy's label starts as the source label followed by "(copie)".
        assertEquals("Liste des parcelles (copie)", custom.getLabel());
        custom.setLabel("Mes parcelles");
        custom.setComment("Pour la coopérative");
        farms.process(farms.action("saveAction", form));
        // The saved copy is one preference of kind REPORT_METADATA, owned by alice and tied to the
        // source report's object id.
        assertEquals(1L, FarmDatabase.queryForValue("select count(*) from orion_preference p join orion_owner o"
                + " on o.id = p.owner_id where p.kind = 'REPORT_METADATA' and o.name = 'alice'"
                + " and p.object_id = 'liste-parcelles'"));

        // relue : elle suit la liste des parcelles, à Alice, cachée des communautés tant qu'elle ne les voit pas
        configurations = openReportsPage();
        // The custom copy is listed right after the report it was made from.
        assertEquals(List.of("Bilan de l'exploitation", "Liste des parcelles", "Mes parcelles", "Fiche parcelle"),
                labels(configurations));
        ReportConfiguration mine = (ReportConfiguration) configurations.getListModel().getObjectAt(2);
        assertEquals("alice", mine.getOwnerName());
        assertEquals("Pour la coopérative", mine.getComment());

        // visible de « Vergers du Sud », pas des « Céréaliers » : une seule politique, celle de l'exception
        configurations.forceSelection(List.of(2));
        farms.process(farms.action("reportVisibilityAction", configurations));
        // Rows for the communities alice belongs to, with their current visibility for the
        // selected configuration.
        ListController visibilities = farms.controller("reportVisibilities");
        List<String> communities = new ArrayList<String>();
        for (Object object : visibilities.getListModel().getObjects()) {
            ReportVisibilityForCommunity visibility = (ReportVisibilityForCommunity) object;
            communities.add(visibility.getCommunityName() + "=" + visibility.isVisible());
            // The rows are changed in place; the save action below stores what the rows now hold.
            visibility.setVisible("Vergers du Sud".equals(visibility.getCommunityName()));
        }
        // Both communities start unchecked: a new configuration is visible to no community.
        assertEquals(List.of("Céréaliers=false", "Vergers du Sud=false"), communities);
        farms.process(farms.action("saveVisibilitiesAction", visibilities));
        // One REPORT_VIEW_POLICY row stores the visibility for the checked community alone.
        assertEquals(1L, FarmDatabase.queryForValue("select count(*) from orion_preference where kind = 'REPORT_VIEW_POLICY'"));

        // Bob la voit par sa communauté, et masque pour lui le bilan ; Carol ne la voit pas
        actAs(bob);
        configurations = openReportsPage();
        // Bob sees the custom configuration through the south community, in the same place as for
        // alice.
        assertEquals(List.of("Bilan de l'exploitation", "Liste des parcelles", "Mes parcelles", "Fiche parcelle"),
                labels(configurations));
        // The description names the one community the configuration is visible to.
        assertEquals("Visible uniquement pour les communautés : Vergers du Sud",
                ((ReportConfiguration) configurations.getListModel().getObjectAt(2)).getVisibilityForCommunitiesDescription());
        configurations.forceSelection(List.of(0));
        // Hiding acts on the selection, here the farm report at index 0, and only for the current
        // member.
        farms.process(farms.action("hideReportAction", configurations));
        configurations = openReportsPage();
        // The configuration stays listed for bob but is marked not visible for him.
        assertFalse(((ReportConfiguration) configurations.getListModel().getObjectAt(0)).isVisibleForCurrentUser());
        actAs(carol);
        configurations = openReportsPage();
        // Carol belongs to no community, so the custom configuration is not listed for her.
        assertEquals(List.of("Bilan de l'exploitation", "Liste des parcelles", "Fiche parcelle"), labels(configurations));
        // Bob's hiding does not reach carol: the farm report is still visible for her.
        assertTrue(((ReportConfiguration) configurations.getListModel().getObjectAt(0)).isVisibleForCurrentUser());
    }

    /** La page des rapports : le contrôleur des rapports, les cibles, les configurations de la cible (la vue). */
    private static ListController openReportsPage() throws Exception {
        // Cleared here because messages() only reads the messenger and never clears it, so the
        // next action's messages are read alone.
        farms.getSession().getMessenger().clear();
        ReportController reports = (ReportController) farms.getKernel().getBean("reportCtrl");
        ListController targets = (ListController) farms.getKernel().getBean("reportTargets");
        ListController configurations = (ListController) farms.getKernel().getBean("reportConfigurations");
        // Controllers are chained as the page chains them: reports, then targets, then the
        // configurations of the selected target.
        reports.addController(targets);
        targets.addController(configurations);
        configurations.addControllerListener((ControllerListener) farms.getKernel().getBean("reportConfigurationListener"));
        reports.processControllerEvent(new ControllerEvent(reports, "do initialize", null));
        targets.processControllerEvent(new ControllerEvent(targets, "do initialize", null));
        // The first target must be selected before the configurations are initialized, because
        // they are loaded for the selected target.
        targets.forceSelection(List.of(0));
        assertEquals(Messages.getMessage("report.target.ViewTarget.name"),
                ((ReportConfigurationsByTarget) targets.getListModel().getObjectAt(0)).getTarget().getName());
        configurations.processControllerEvent(new ControllerEvent(configurations, "do initialize", null));
        return configurations;
    }

    private static List<String> labels(ListController configurations) {
        List<String> labels = new ArrayList<String>();
        for (Object configuration : configurations.getListModel().getObjects()) {
            labels.add(((ReportConfiguration) configuration).getLabel());
        }
        return labels;
    }

    private static List<String> messages() {
        List<String> texts = new ArrayList<String>();
        for (Object message : farms.getSession().getMessenger().getAllMessages()) {
            // Only the texts are kept, without the severity.
            texts.add(((Message) message).getText());
        }
        return texts;
    }

    private static Member member(String name) {
        Member member = new Member();
        member.setName(name);
        return member;
    }

    private static void actAs(Member member) {
        ((DefaultApplicationSession) farms.getSession()).setOwner(member);
    }

    private static void save(PersistentEntity... entities) throws Exception {
        PersistenceService service = farms.getSession().getDefaultPersistenceService();
        // One transaction for all the entities, committed once after every save has been issued.
        Transaction transaction = service.getTransaction();
        for (PersistentEntity entity : entities) {
            service.save(entity);
        }
        transaction.commit();
    }
}
