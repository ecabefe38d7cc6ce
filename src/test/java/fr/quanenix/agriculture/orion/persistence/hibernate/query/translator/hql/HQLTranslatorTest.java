/*
 * Builds orion.query Query objects on Harvest and Farm, translates each one with a fresh
 * HQLTranslator, runs the HQL through one shared PersistenceService, and compares the crop or farm
 * names of the rows it returns. The class setup creates the schema, starts a kernel from the test
 * configuration plus the default one, and saves the whole fixture in a single transaction. Every
 * test reads that same data and none writes to it. The helpers is, from, caseSensitive and
 * junction build the expression trees, and query wraps them. labels translates and executes a
 * query, while harvests and rows turn its result into an unordered set.
 */
package fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.hql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.quanenix.agriculture.o2.kernel.Kernel;
import fr.quanenix.agriculture.o2.kernel.spring.SpringConfiguration;
import fr.quanenix.agriculture.o2.transaction.Transaction;
import fr.quanenix.agriculture.orion.business.PersistentEntity;
import fr.quanenix.agriculture.orion.factory.PersistenceServiceFactory;
import fr.quanenix.agriculture.orion.persistence.PersistenceService;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Farm;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.FarmDatabase;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Harvest;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Parcel;
import fr.quanenix.agriculture.orion.persistence.hibernate.farm.Person;
import fr.quanenix.agriculture.orion.persistence.hibernate.query.translator.TranslatorStrategyProvider;
import fr.quanenix.agriculture.orion.query.Criterion;
import fr.quanenix.agriculture.orion.query.Expression;
import fr.quanenix.agriculture.orion.query.Operator;
import fr.quanenix.agriculture.orion.query.Order;
import fr.quanenix.agriculture.orion.query.Parameter;
import fr.quanenix.agriculture.orion.query.Query;
import fr.quanenix.agriculture.orion.query.SubQuery;
import fr.quanenix.agriculture.orion.query.expression.Conjunction;
import fr.quanenix.agriculture.orion.query.expression.Disjunction;
import fr.quanenix.agriculture.orion.query.expression.Intersection;
import fr.quanenix.agriculture.orion.query.expression.Junction;
import fr.quanenix.agriculture.orion.query.expression.Negation;
import fr.quanenix.agriculture.orion.query.expression.PropertyExpression;
import fr.quanenix.agriculture.orion.query.expression.SimpleExpression;
import fr.quanenix.agriculture.orion.query.expression.Union;
import fr.quanenix.agriculture.orion.query.function.time.YearFunction;
import fr.quanenix.agriculture.orion.query.join.InnerJoin;
import fr.quanenix.agriculture.orion.query.join.LeftOuterJoin;
import fr.quanenix.agriculture.orion.query.operator.CaseSensitiveableOperator;
import fr.quanenix.agriculture.orion.query.operator.Contains;
import fr.quanenix.agriculture.orion.query.operator.ContainsCaseSensitive;
import fr.quanenix.agriculture.orion.query.operator.EndsWith;
import fr.quanenix.agriculture.orion.query.operator.Equals;
import fr.quanenix.agriculture.orion.query.operator.GreaterEqualsThan;
import fr.quanenix.agriculture.orion.query.operator.GreaterThan;
import fr.quanenix.agriculture.orion.query.operator.In;
import fr.quanenix.agriculture.orion.query.operator.Inactive;
import fr.quanenix.agriculture.orion.query.operator.IsFalse;
import fr.quanenix.agriculture.orion.query.operator.IsNotNull;
import fr.quanenix.agriculture.orion.query.operator.IsNull;
import fr.quanenix.agriculture.orion.query.operator.IsTrue;
import fr.quanenix.agriculture.orion.query.operator.LessEqualsThan;
import fr.quanenix.agriculture.orion.query.operator.LessThan;
import fr.quanenix.agriculture.orion.query.operator.Like;
import fr.quanenix.agriculture.orion.query.operator.NotEquals;
import fr.quanenix.agriculture.orion.query.operator.NotIn;
import fr.quanenix.agriculture.orion.query.operator.StartsWith;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requêtes du modele (orion.query) traduites en HQL par HQLTranslator, avec les stratégies que la configuration
 * par défaut du noyau donne à DefaultHQLTranslatorStrategyProvider, puis exécutées sur PostgreSQL : on vérifie
 * les lignes rendues.
 * <p>
 * Les récoltes : Wheat (Les Tilleuls, 2023, 40 t, récoltée en 2023), Rapeseed (Les Tilleuls, 2023, bio, 12 t,
 * récoltée en 2024), durum wheat (Le Moulin, 2024, bio, 25 t, récoltée en 2024), Maize (La Source, 2024, 0 t,
 * sur pied). Alice exploite Les Tilleuls (parcelles ZA-1, ZA-2) et La Source (sans parcelle), Bob Le Moulin.
 */
public class HQLTranslatorTest {

    /**
     * Default kernel configuration, given after the test configuration to
     * SpringConfiguration.configure.
     */
    private static final String DEFAULTS = "fr/quanenix/agriculture/orion/kernel/defaults/kernel-config.xml";

    private static final String KERNEL = "fr/quanenix/agriculture/orion/persistence/hibernate/query/translator/hql/kernel-test.xml";

    /**
     * Started once for the class and stopped in stopKernel.
     */
    private static Kernel kernel;

    /**
     * Opened once from the kernel's factory and used by every test through labels.
     */
    private static PersistenceService service;

    /**
     * Kept so that In and NotIn on the parcels collection can compare against a saved entity.
     */
    private static Parcel za1;

    @BeforeClass
    public static void startKernelAndSaveTheFarms() throws Exception {
        FarmDatabase.createSchema();
        kernel = new SpringConfiguration().configure(KERNEL, DEFAULTS);
        kernel.start();
        // The factory bean is looked up under the fully qualified name of its interface.
        service = ((PersistenceServiceFactory) kernel.getBean(PersistenceServiceFactory.class.getName())).createPersistenceService();

        Person alice = new Person("Alice");
        Farm tilleuls = new Farm("Les Tilleuls", alice);
        za1 = tilleuls.addParcel("ZA-1", 150);
        tilleuls.addParcel("ZA-2", 80);
        Farm moulin = new Farm("Le Moulin", new Person("Bob"));
        moulin.addParcel("ZB-1", 200);
        // Alice owns two farms. La Source has no parcel, which the left outer join test relies on.
        Farm source = new Farm("La Source", alice);
        Transaction transaction = service.getTransaction();
        // Farms are saved before the harvests that point to them. Persons and parcels are never
        // passed to save here, so they reach the database through the farms.
        for (PersistentEntity entity : new PersistentEntity[] {tilleuls, moulin, source,
                new Harvest(tilleuls, "Wheat", 2023, false, 40, Date.valueOf("2023-07-20")),
                new Harvest(tilleuls, "Rapeseed", 2023, true, 12, Date.valueOf("2024-07-05")),
                new Harvest(moulin, "durum wheat", 2024, true, 25, Date.valueOf("2024-07-10")),
                new Harvest(source, "Maize", 2024, false, 0, null)}) {
            service.save(entity);
        }
        // One commit covers the whole fixture.
        transaction.commit();
    }

    @AfterClass
    public static void stopKernel() throws Exception {
        // In the finally block, the schema is dropped even if stopping the service or the kernel
        // throws.
        try {
            if (service != null) {
                // The service is stopped before the kernel that created it.
                service.stop();
            }
            if (kernel != null) {
                kernel.stop();
            }
        } finally {
            FarmDatabase.dropSchema();
        }
    }

    // ---- expressions simples, par famille d'opérateurs

    @Test
    public void comparisons() throws Exception {
        // Tonnes are 40, 12, 25 and 0, so only durum wheat equals 25.
        assertEquals(Set.of("durum wheat"), harvests(is("tonnes", new Equals(), 25)));
        // Maize, at 0 t, is included: tonnes is an int and never null.
        assertEquals(Set.of("Wheat", "Rapeseed", "Maize"), harvests(is("tonnes", new NotEquals(), 25)));
        assertEquals(Set.of("Wheat"), harvests(is("tonnes", new GreaterThan(), 25)));
        assertEquals(Set.of("Wheat", "durum wheat"), harvests(is("tonnes", new GreaterEqualsThan(), 25)));
        assertEquals(Set.of("Rapeseed", "Maize"), harvests(is("tonnes", new LessThan(), 25)));
        // At most 25 t: Rapeseed 12, Maize 0 and durum wheat 25.
        assertEquals(Set.of("Rapeseed", "Maize", "durum wheat"), harvests(is("tonnes", new LessEqualsThan(), 25)));
    }

    @Test
    public void textOperatorsWithAndWithoutCase() throws Exception {
        // Contains ignores case by default, so WHEAT matches both Wheat and durum wheat.
        assertEquals(Set.of("Wheat", "durum wheat"), harvests(is("crop", new Contains(), "WHEAT")));
        // Once made case-sensitive, lowercase wheat no longer matches the capitalised Wheat.
        assertEquals(Set.of("durum wheat"), harvests(is("crop", caseSensitive(new Contains()), "wheat")));
        // The case-sensitive variant with a capital W matches Wheat but not durum wheat.
        assertEquals(Set.of("Wheat"), harvests(is("crop", new ContainsCaseSensitive(), "Wheat")));
        // StartsWith also ignores case: DUR matches durum wheat.
        assertEquals(Set.of("durum wheat"), harvests(is("crop", new StartsWith(), "DUR")));
        assertEquals(Set.of("Rapeseed"), harvests(is("crop", new EndsWith(), "SEED")));
        // The pattern is passed through with its own wildcard, and case is ignored, so m% finds
        // Maize.
        assertEquals(Set.of("Maize"), harvests(is("crop", new Like(), "m%")));
        // Case-sensitive %wheat needs a lowercase ending, so only durum wheat matches.
        assertEquals(Set.of("durum wheat"), harvests(is("crop", caseSensitive(new Like()), "%wheat")));
    }

    @Test
    public void inAndNotIn() throws Exception {
        // la propriété parmi les valeurs données (reverse), ou la valeur parmi les éléments de la collection
        In in = new In();
        // The same reversed In is reused below on the joined farm name.
        in.setReverse(true);
        NotIn notIn = new NotIn();
        notIn.setReverse(true);
        // Crop among the listed values: Wheat and Maize.
        assertEquals(Set.of("Wheat", "Maize"), harvests(is("crop", in, List.of("Wheat", "Maize"))));
        assertEquals(Set.of("Rapeseed", "durum wheat"), harvests(is("crop", notIn, List.of("Wheat", "Maize"))));
        // Not reversed, so the value is looked for among each farm's parcels: only Les Tilleuls
        // holds ZA-1.
        assertEquals(Set.of("Les Tilleuls"), rows(query(Farm.class, is("parcels", new In(), List.of(za1)))));
        // Both Le Moulin, whose parcel is ZB-1, and La Source, which has no parcel, lack ZA-1.
        assertEquals(Set.of("Le Moulin", "La Source"), rows(query(Farm.class, is("parcels", new NotIn(), List.of(za1)))));
        // sur la propriété d'une jointure dont l'alias est le nom d'un champ (non collection) de la classe
        Query onJoinedFarm = query(Harvest.class, is(from("farm", "name"), in, List.of("Le Moulin", "La Source")));
        // A null source alias joins from the queried entity itself; the alias farm is the same as
        // the property name.
        onJoinedFarm.getJoins().add(new InnerJoin(null, "farm", "farm", false));
        // Harvests of Le Moulin (durum wheat) and La Source (Maize).
        assertEquals(Set.of("durum wheat", "Maize"), rows(onJoinedFarm));
    }

    @Test
    public void unaryOperatorsAndInactive() throws Exception {
        // Unary operators ignore the value, so null is passed.
        assertEquals(Set.of("Maize"), harvests(is("harvestedOn", new IsNull(), null)));
        assertEquals(Set.of("Wheat", "Rapeseed", "durum wheat"), harvests(is("harvestedOn", new IsNotNull(), null)));
        assertEquals(Set.of("Rapeseed", "durum wheat"), harvests(is("organic", new IsTrue(), null)));
        assertEquals(Set.of("Wheat", "Maize"), harvests(is("organic", new IsFalse(), null)));
        // Inactive adds no condition even though a value is given; the first argument is the
        // assertion message.
        assertEquals("no condition", Set.of("Wheat", "Rapeseed", "durum wheat", "Maize"), harvests(is("crop", new Inactive(), "Wheat")));
    }

    // ---- jonctions

    @Test
    public void nestedConjunctionAndDisjunction() throws Exception {
        // (pas bio ou moins de 20 t) et campagne 2023 ; sans parenthèses : Maize en plus
        Expression lightOrConventional = junction(new Disjunction(), is("organic", new IsFalse(), null), is("tonnes", new LessThan(), 20));
        // With the grouping kept, the 2023 harvests are Wheat (not organic) and Rapeseed (12 t),
        // and both pass the disjunction.
        assertEquals(Set.of("Wheat", "Rapeseed"),
                harvests(junction(new Conjunction(), lightOrConventional, is("season", new Equals(), 2023))));
    }

    @Test
    public void unionWithASubQueryAndIntersectionInConjunctions() throws Exception {
        // (campagne 2023 par une sous-requête, ou bio) et plus de 20 t ; sans parenthèses : Rapeseed en plus
        SubQuery season2023 = new SubQuery(query(Harvest.class, is("season", new Equals(), 2023)));
        // The 2023 subquery yields Wheat and Rapeseed, and organic adds durum wheat. Above 20 t
        // then keeps Wheat (40) and durum wheat (25).
        Expression union = junction(new Union(), season2023, is("organic", new IsTrue(), null));
        assertEquals(Set.of("Wheat", "durum wheat"),
                harvests(junction(new Conjunction(), union, is("tonnes", new GreaterThan(), 20))));

        // Harvested and under 30 t gives Rapeseed (12) and durum wheat (25); Maize fails on its
        // null date. Season 2024 then leaves durum wheat.
        Expression intersection = junction(new Intersection(), is("harvestedOn", new IsNotNull(), null), is("tonnes", new LessThan(), 30));
        // Rapeseed is excluded because its season is 2023.
        assertEquals(Set.of("durum wheat"),
                harvests(junction(new Conjunction(), intersection, is("season", new Equals(), 2024))));
    }

    @Test
    public void negation() throws Exception {
        // Contains ignores case, so negating it removes both wheat crops.
        assertEquals(Set.of("Rapeseed", "Maize"), harvests(new Negation(is("crop", new Contains(), "wheat"))));
    }

    // ---- jointures, tris, fonctions

    @Test
    public void innerAndLeftOuterJoins() throws Exception {
        // récoltes des exploitations d'Alice : a.farm f, puis f.owner o
        Query ofAlice = query(Harvest.class, is(from("o", "name"), new Equals(), "Alice"));
        // Joins are listed in dependency order: f comes from the root, then o from f.
        ofAlice.getJoins().add(new InnerJoin(null, "farm", "f", false));
        ofAlice.getJoins().add(new InnerJoin("f", "owner", "o", false));
        // Alice owns Les Tilleuls (Wheat, Rapeseed) and La Source (Maize).
        assertEquals(Set.of("Wheat", "Rapeseed", "Maize"), rows(ofAlice));

        // l'exploitation sans parcelle
        Query withoutParcel = query(Farm.class, is(from("p", "reference"), new IsNull(), null));
        // A left outer join keeps La Source with a null p.reference; an inner join would drop it.
        withoutParcel.getJoins().add(new LeftOuterJoin(null, "parcels", "p", false));
        // Farms with at least one parcel have a non-null reference and are filtered out.
        assertEquals(Set.of("La Source"), rows(withoutParcel));
    }

    @Test
    public void ordersIgnoreCaseUnlessAsked() throws Exception {
        // campagne décroissante, puis culture hors casse (en ordre C, "Maize" passerait avant "durum wheat")
        Query query = query(Harvest.class, null);
        // The season order added here sorts before the user order: 2024 (durum wheat, Maize) then
        // 2023 (Rapeseed, Wheat).
        query.addOrder(new Order("season", false));
        // Ascending crop, ignoring case: durum wheat sorts before maize, and rapeseed before
        // wheat.
        query.getUserOrders().add(new Order("crop", true));
        assertEquals(List.of("durum wheat", "Maize", "Rapeseed", "Wheat"), labels(query));

        // The third argument asks for case-sensitive order, so capital M sorts before lowercase d
        // within 2024.
        query.getUserOrders().set(0, new Order("crop", true, true));
        assertEquals(List.of("Maize", "durum wheat", "Rapeseed", "Wheat"), labels(query));
    }

    @Test
    public void functionAsTheComparedValue() throws Exception {
        // récoltées l'année de leur campagne
        assertEquals(Set.of("Wheat", "durum wheat"),
                harvests(is("season", new Equals(), new YearFunction(new PropertyExpression("a.harvestedOn")))));
    }

    // ---- erreur

    @Test
    public void expressionWithoutStrategyIsRefused() throws Exception {
        // A translator built with new finds its strategy provider itself: the kernel bean named
        // after the hql package plus TranslatorStrategyProvider.
        HQLTranslator translator = new HQLTranslator();
        assertSame(kernel.getBean(TranslatorStrategyProvider.class.getPackage().getName() + ".hql.TranslatorStrategyProvider"),
                translator.getTranslatorStrategyProvider());
        try {
            // An anonymous Expression has no strategy; translate must throw IllegalStateException,
            // and fail catches a translation that returns instead.
            translator.translate(query(Harvest.class, new Expression() {
                private static final long serialVersionUID = 1L;
            }));
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Missing strategy"));
        }
    }

    // ---- outils

    private static SimpleExpression is(String property, Operator operator, Object value) {
        // A Criterion with no source alias names a property of the queried entity.
        return is(new Criterion(property), operator, value);
    }

    private static SimpleExpression is(Criterion criterion, Operator operator, Object value) {
        // The value is wrapped in a Parameter, which the translator collects and exposes through
        // getParameters.
        return new SimpleExpression(criterion, operator, new Parameter(value));
    }

    private static Criterion from(String alias, String property) {
        Criterion criterion = new Criterion(property);
        // setFrom names the join alias that the property is read from.
        criterion.setFrom(alias);
        return criterion;
    }

    private static <T extends CaseSensitiveableOperator> T caseSensitive(T operator) {
        // Sets the flag on the operator it is given and returns that same operator, so it can be
        // used inline.
        operator.setCaseSensitive(true);
        return operator;
    }

    private static Expression junction(Junction junction, Expression... expressions) {
        // Adds every operand to the junction, which is then used as a single expression.
        junction.add(expressions);
        return junction;
    }

    private static Query query(Class<?> entityClass, Expression expression) {
        Query query = new Query(entityClass);
        query.setExpression(expression);
        return query;
    }

    private static Set<String> harvests(Expression expression) throws Exception {
        // Every helper query built here targets Harvest.
        return rows(query(Harvest.class, expression));
    }

    private static Set<String> rows(Query query) throws Exception {
        // Order does not matter for the set, and rows with the same name collapse into one.
        return new HashSet<String>(labels(query));
    }

    /** Traduit, exécute ; les lignes dans leur ordre, par leur culture ou leur nom. */
    private static List<String> labels(Query query) throws Exception {
        // The parameters are read from the same translator after translate, so each query gets its
        // own translator.
        HQLTranslator translator = new HQLTranslator();
        String hql = (String) translator.translate(query);
        List<String> labels = new ArrayList<String>();
        for (Object row : service.find(hql, translator.getParameters(), false)) {
            // Any row that is not a Harvest is cast to Farm, so queries here must return one of
            // those two entities.
            labels.add(row instanceof Harvest ? ((Harvest) row).getCrop() : ((Farm) row).getName());
        }
        return labels;
    }
}
