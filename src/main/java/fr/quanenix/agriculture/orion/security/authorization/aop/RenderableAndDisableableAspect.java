/*
 * Runs UI authorization before a component renders or pushes its disabled state to its children.
 * One pointcut catches encodeBegin on a Renderable that is not Disableable; the other catches the
 * disabled-state and rendered-state steps of Disableable and ForProvider types. The render check
 * asks the policy for the "rendered" permission, but only when the authorization manager requires
 * renderables to be authorized. The disable check calls authorizeUI, and it skips PropertyView
 * components unless the manager asks for property components. Each private helper wraps itself in
 * TransactionalAspect calls when its runtime class carries @Transactional, using join point parts
 * built once when the class loads.
 */
package fr.quanenix.agriculture.orion.security.authorization.aop;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.o2.transaction.impl.aspect.TransactionalAspect;
import fr.quanenix.agriculture.orion.security.authorization.AbstractAuthorizationAspect;
import fr.quanenix.agriculture.orion.security.authorization.AuthorizationPolicy;
import fr.quanenix.agriculture.orion.security.authorization.Permission;
import fr.quanenix.agriculture.orion.view.Disableable;
import fr.quanenix.agriculture.orion.view.PropertyView;
import fr.quanenix.agriculture.orion.view.Renderable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class RenderableAndDisableableAspect extends AbstractAuthorizationAspect
{

    /*
     * The logger instance for this class.
     */
    private static final Logger LOGGER =
        LoggerFactory.getLogger( RenderableAndDisableableAspect.class );

    /**
     * The permission checked to decide whether a Renderable is rendered.
     */
    private static final String RENDERED_PERMISSION = "rendered";

    /**
     * Matches applyDisabledValueOnChildren on any Disableable subtype and
     * computeRenderedAndDisabledState on any ForProvider subtype; the empty body only carries the
     * pointcut.
     */
    @Pointcut( "execution(void fr.quanenix.agriculture.orion.view.Disableable+.applyDisabledValueOnChildren())"
            + " || execution(void fr.quanenix.agriculture.orion.view.faces.standard.component.property.ForProvider+.computeRenderedAndDisabledState())"
            // ces trois composants appellent deja l'aspect a la main (tissage conserve) : pas deux fois
            + " && !within(fr.quanenix.agriculture.orion.view.faces.standard.component.property.ControlComponent"
            + " || fr.quanenix.agriculture.orion.view.faces.standard.component.property.output.OutputTextComponent"
            + " || fr.quanenix.agriculture.orion.view.faces.standard.component.property.output.AbstractOutputDateAndTimeComponent)" )
    void authorizeDisableable()
    {
    }

    /**
     * Returns the singleton built in the static initializer, or throws NoAspectBoundException
     * carrying initFailureCause when that build failed.
     */
    public static RenderableAndDisableableAspect aspectOf()
    {
        if( ajc$perSingletonInstance == null )
        {
            throw new NoAspectBoundException(
                "fr.quanenix.agriculture.orion.security.authorization.aop.RenderableAndDisableableAspect",
                initFailureCause );
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets a caller test for the singleton before calling aspectOf, so it need not catch the
     * exception.
     */
    public static boolean hasAspect()
    {
        return( ajc$perSingletonInstance != null );
    }

    /**
     * The !this(Disableable) test leaves any Disableable renderable to authorizeDisableable(), so
     * the render check is not reached through both pointcuts.
     */
    @Pointcut( "!this(fr.quanenix.agriculture.orion.view.Disableable) && execution(void fr.quanenix.agriculture.orion.view.Renderable+.encodeBegin(*))" )
    void authorizeRenderable()
    {
    }

    @Before( "authorizeRenderable()" )
    public void beforeAuthorizeRenderable( final JoinPoint thisJoinPoint )
    {
        // For an execution join point the target is the component whose encodeBegin is about to
        // run.
        final Object component = thisJoinPoint.getTarget();

        // Disableable components are authorized through the
        // authorizeDisableable() pointcut.
        if( component instanceof Disableable )
        {
            return;
        }

        authorizeRenderable( component );
    }

    /**
     * Authorizes the component just before its disabled state is applied to
     * its children, or before the <code>computeRenderedAndDisabledState()</code>
     * operation of a ForProvider is called.
     * <P>
     * A Renderable component is checked first; the Disableable check is only
     * done when the component may be rendered.
     * 
     * @param thisJoinPoint
     *            The joinpoint instance
     */
    @Before( "authorizeDisableable()" )
    public void beforeAuthorizeDisableable( final JoinPoint thisJoinPoint )
    {
        // If the renderable is denied, it's useless to check the disableable
        final Object component = thisJoinPoint.getTarget();
        // Example: for a component that is both Renderable and Disableable and whose render
        // permission is denied, canBeRendered is false and the disable check is skipped. If the
        // manager does not require renderables to be authorized, canProcessRenderable is false,
        // toDisplay stays true and the disable check still runs.
        if( component instanceof Renderable )
        {
            final boolean canBeRendered = authorizeRenderable( component );
            if( canBeRendered && component instanceof Disableable )
            {
                // Manage disableable uniquely if renderable is ok, else useless
                // to continue
                authorizeDisableable( component );
            }
            // not granted to display, we halt here => implicitly done
        }
        else if( component instanceof Disableable )
        {
            // A Disableable that is not Renderable gets only the disable check.
            authorizeDisableable( component );
        }
    }

    /**
     * Checks the UI authorization of a Disableable component.
     * 
     * @param component
     *            the component to check
     * 
     * @return true if the component may be enabled
     */
    private boolean authorizeDisableable( final Object component )
    {
        // Transactional advice applies when the runtime class is marked
        // @Transactional.
        final boolean transactional =
            this.getClass().isAnnotationPresent( Transactional.class );
        // The join point is built only when transactional and stays null otherwise; each
        // TransactionalAspect call below is guarded by the same flag, so null never reaches it.
        final JoinPoint point = transactional
            ? Factory.makeJP( authorizeDisableablePart, this, this, component )
            : null;
        try
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().beforeTransactional( point );
            }

            LOGGER.debug( "Before authorizing Disableable  {}", component );
            final AuthorizationPolicy authPolicy = this.getAuthorizationPolicy();

            // Starts at true, so a component that canProcessDisableable rejects is reported as
            // enabled.
            boolean toEnable = true;

            if( this.canProcessDisableable( component ) )
            {
                final Disableable disableable = (Disableable) component;
                // The cast holds because both advice paths call this method only for a
                // Disableable; the second argument is passed as null.
                toEnable = authPolicy.authorizeUI( disableable, null );
            }

            // The after call runs only on normal completion, and the catch block takes the failure
            // path instead, so exactly one closing call follows beforeTransactional.
            if( transactional )
            {
                TransactionalAspect.aspectOf().afterTransactional( point );
            }
            return toEnable;
        }
        catch( final Throwable exc )
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().afterThrowingTransactional( point, exc );
            }
            // The same Throwable is rethrown after the transactional cleanup, so callers see the
            // original failure.
            throw exc;
        }
    }

    private boolean authorizeRenderable( final Object component )
    {
        final boolean transactional =
            this.getClass().isAnnotationPresent( Transactional.class );
        final JoinPoint point = transactional
            ? Factory.makeJP( authorizeRenderablePart, this, this, component )
            : null;
        try
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().beforeTransactional( point );
            }

            // Starts at true, so when renderable authorization is off or the component is not
            // Renderable, it is treated as displayable.
            boolean toDisplay = true;

            if( this.canProcessRenderable( component ) )
            {
                final Renderable renderable = (Renderable) component;

                LOGGER.debug( "Before authorizing Renderable  {}",
                    renderable );
                final AuthorizationPolicy policy = this.getAuthorizationPolicy();
                // A fresh Permission named by RENDERED_PERMISSION is built on each call and
                // checked against the renderable as a resource.
                final Permission permission = new Permission( RENDERED_PERMISSION );
                toDisplay = policy.authorizeResource( renderable, permission );
            }

            if( transactional )
            {
                TransactionalAspect.aspectOf().afterTransactional( point );
            }
            return toDisplay;
        }
        catch( final Throwable exc )
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().afterThrowingTransactional( point, exc );
            }
            throw exc;
        }
    }

    private boolean canProcessRenderable( final Object component )
    {
        final boolean transactional =
            this.getClass().isAnnotationPresent( Transactional.class );
        final JoinPoint point = transactional
            ? Factory.makeJP( canProcessRenderablePart, this, this, component )
            : null;
        try
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().beforeTransactional( point );
            }

            // True only when both hold. For example, with mustAuthorizeRenderables() false the
            // result is false even for a Renderable, and authorizeRenderable then returns its
            // default of true.
            final boolean canProcess = ( this.getAuthorizationManager().mustAuthorizeRenderables()
                && component instanceof Renderable );

            if( transactional )
            {
                TransactionalAspect.aspectOf().afterTransactional( point );
            }
            return canProcess;
        }
        catch( final Throwable exc )
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().afterThrowingTransactional( point, exc );
            }
            throw exc;
        }
    }

    private boolean canProcessDisableable( final Object component )
    {
        final boolean transactional =
            this.getClass().isAnnotationPresent( Transactional.class );
        final JoinPoint point = transactional
            ? Factory.makeJP( canProcessDisableablePart, this, this, component )
            : null;
        try
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().beforeTransactional( point );
            }

            // A component that is not a PropertyView is always processed. For a PropertyView the
            // result follows mustAuthorizePropertyComponents(), so with that flag false a property
            // component stays enabled.
            final boolean canProcess = !( component instanceof PropertyView )
                || this.getAuthorizationManager().mustAuthorizePropertyComponents();

            if( transactional )
            {
                TransactionalAspect.aspectOf().afterTransactional( point );
            }
            return canProcess;
        }
        catch( final Throwable exc )
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().afterThrowingTransactional( point, exc );
            }
            throw exc;
        }
    }

    // ========================================================
    // Singleton instanciation

    private static void initSingleton()
    {
        // Creates the one instance returned by aspectOf; this runs only from the static
        // initializer.
        ajc$perSingletonInstance = new RenderableAndDisableableAspect();
    }

    /**
     * Holds whatever initSingleton threw, so aspectOf can report it later; it stays null after a
     * successful build.
     */
    private static Throwable initFailureCause;

    /**
     * Public and static under this fixed name; null means the build failed or has not yet run.
     */
    public static RenderableAndDisableableAspect ajc$perSingletonInstance;

    /**
     * Static join point parts, one per private helper, that are passed to Factory.makeJP whenever
     * a helper runs in transactional mode.
     */
    private static JoinPoint.StaticPart authorizeDisableablePart;

    private static JoinPoint.StaticPart authorizeRenderablePart;

    private static JoinPoint.StaticPart canProcessRenderablePart;

    private static JoinPoint.StaticPart canProcessDisableablePart;

    /**
     * Static initializations needed to identify the static parts at run-time
     */
    static
    {
        // The parts are set up before the singleton, so they exist even if building the singleton
        // fails.
        initStaticParts();
        try
        {
            initSingleton();
        }
        catch( final Throwable anExc )
        {
            // The failure is stored instead of thrown, so the class still loads and hasAspect
            // reports false.
            initFailureCause = anExc;
        }
    }

    private static void initStaticParts()
    {
        // Each part is created once through an AspectJ Factory bound to this class and its source
        // file name.
        Factory factory =
            new Factory( "RenderableAndDisableableAspect.java",
                RenderableAndDisableableAspect.class );
        // Each signature describes a private helper that takes one Object parameter and returns
        // boolean; the last argument to makeSJP is passed as it stands.
        authorizeDisableablePart =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "2", "authorizeDisableable",
                    "fr.quanenix.agriculture.orion.security.authorization.aop.RenderableAndDisableableAspect",
                    "java.lang.Object", "object", "", "boolean" ), 97 );
        authorizeRenderablePart =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "2", "authorizeRenderable",
                    "fr.quanenix.agriculture.orion.security.authorization.aop.RenderableAndDisableableAspect",
                    "java.lang.Object", "object", "", "boolean" ), 110 );
        canProcessRenderablePart =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "2", "canProcessRenderable",
                    "fr.quanenix.agriculture.orion.security.authorization.aop.RenderableAndDisableableAspect",
                    "java.lang.Object", "object", "", "boolean" ), 123 );
        canProcessDisableablePart =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "2", "canProcessDisableable",
                    "fr.quanenix.agriculture.orion.security.authorization.aop.RenderableAndDisableableAspect",
                    "java.lang.Object", "object", "", "boolean" ), 128 );
    }
}
