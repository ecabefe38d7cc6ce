package fr.quanenix.agriculture.orion.transaction;

import com.arjuna.ats.arjuna.common.CoordinatorEnvironmentBean;
import com.arjuna.ats.arjuna.common.ObjectStoreEnvironmentBean;
import com.arjuna.common.internal.util.propertyservice.BeanPopulator;

import java.io.File;
import java.util.Properties;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Le gestionnaire de transactions JTA de l'hôte dans les tests : celui de Narayana, donné au noyau (bean
 * {@code fr.quanenix.agriculture.o2.transaction.TransactionManagerLookup}, que reçoivent CMTTransactionService et,
 * par @Inject, HibernateTransaction) et à Hibernate ({@code hibernate.transaction.manager_lookup_class}).
 */
public class NarayanaTransactionManagerLookup implements fr.quanenix.agriculture.o2.transaction.TransactionManagerLookup,
        org.hibernate.transaction.TransactionManagerLookup {

    static {
        // journal des transactions sous target/, pas dans l'arbre de travail
        String store = new File("target", "narayana-store").getAbsolutePath();
        // This runs once, when the class loads, before either lookup hands out the manager. It
        // points both object stores at target/narayana-store, so no Narayana store is written
        // elsewhere.
        BeanPopulator.getDefaultInstance(ObjectStoreEnvironmentBean.class).setObjectStoreDir(store);
        BeanPopulator.getNamedInstance(ObjectStoreEnvironmentBean.class, "communicationStore").setObjectStoreDir(store);
        // pas de service d'état des transactions en écoute : pas de reprise après panne dans les tests
        BeanPopulator.getDefaultInstance(CoordinatorEnvironmentBean.class).setTransactionStatusManagerEnable(false);
    }

    @Override
    public TransactionManager getTransactionManager() {
        // The kernel and Hibernate both get the same Narayana manager here, so they see the same
        // thread transaction.
        return com.arjuna.ats.jta.TransactionManager.transactionManager();
    }

    @Override
    public TransactionManager getTransactionManager(Properties properties) {
        // The Hibernate properties are ignored.
        return getTransactionManager();
    }

    @Override
    public String getUserTransactionName() {
        // Hibernate gets no UserTransaction name from this lookup.
        return null;
    }

    @Override
    public Object getTransactionIdentifier(Transaction transaction) {
        // The JTA transaction object itself serves as its identifier.
        return transaction;
    }
}
