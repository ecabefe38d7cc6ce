package fr.quanenix.agriculture.orion.util;

import fr.quanenix.agriculture.o2.transaction.Transactional;
import fr.quanenix.agriculture.o2.transaction.impl.aspect.TransactionalAspect;
import fr.quanenix.agriculture.orion.OrionRuntimeException;
import fr.quanenix.agriculture.orion.i18n.Messages;

import java.util.StringTokenizer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Mutable buffer used to build binding expressions at run-time.
 */
public final class BindingExpressionBuffer
{

    /**
     * The EL syntax to begin expression.
     */
    public static final String EL_BEGIN = "#{";

    /**
     * The EL syntax to end expression.
     */
    public static final String EL_END = "}";

    /**
     * The EL syntax to separate expression elements.
     */
    public static final String EL_ELEMENT_SEPARATOR = ".";

    /**
     * The internal buffer used to store the binding expression elements.
     */
    private StringBuffer expression;

    private static JoinPoint.StaticPart addElementPart;

    private static JoinPoint.StaticPart removeLastElementPart;

    private static JoinPoint.StaticPart isEmptyPart;

    private static JoinPoint.StaticPart clearPart;

    private static JoinPoint.StaticPart countElementsPart;

    /**
     * Static initializations needed to identify the static parts at run-time
     */
    static
    {
        // The static parts must exist before any method builds a join point from them.
        initStaticParts();
    }

    /**
     * Valid a binding expression according to EL syntax.
     * 
     * @param anExpressionToVerify
     *            the expression to validate
     * @throws SyntaxException
     *             if the anExpressionToVerify is not at a valid EL format.
     */
    public static void validate( final String anExpressionToVerify )
        throws SyntaxException
    {
        if( anExpressionToVerify == null )
        {
            // A null expression is rejected with a null message argument.
            throw new SyntaxException( anExpressionToVerify );
        }
        if( !anExpressionToVerify.startsWith( EL_BEGIN )
                || !anExpressionToVerify.endsWith( EL_END ) )
        {
            throw new SyntaxException( anExpressionToVerify );
        }
    }

    /**
     * Default constructor, generates a #{} expression.
     */
    public BindingExpressionBuffer()
    {
        this.expression = new StringBuffer();
        this.expression.append( EL_BEGIN );
        this.expression.append( EL_END );
    }

    /**
     * Constructs a buffer from an valid expression. The passed expression is
     * validated accordingly to the EL syntax (begin with #{ and end with }).
     * 
     * @param anExpression
     *            the expression to be stored in the buffer
     */
    public BindingExpressionBuffer( final String anExpression )
    {
        // The buffer is built as "#{}" before being replaced. An invalid argument makes this
        // constructor throw OrionRuntimeException.
        this();
        this.setExpression( anExpression );
    }

    /**
     * Replace the actual expression buffer with the <tt>anExpression</tt>
     * 
     * @see BindingExpressionBuffer#validate(String)
     * @param anExpression
     *            a valid binding expression.
     */
    public void setExpression( final String anExpression )
    {
        try
        {
            validate( anExpression );
        }
        catch( final SyntaxException exc )
        {
            throw new OrionRuntimeException( Messages.getMessage(
                "util.BindingExpressionBuffer.unvalidExpression" )
                + anExpression + ".", exc );
        }
        // Validation runs first, so an invalid expression leaves the buffer unchanged.
        this.expression.delete( 0, this.expression.length() );
        this.expression.append( anExpression );
    }

    /**
     * Appends an element to this buffer's expression.
     * 
     * @param anElement
     *            the element to be appended.
     */
    public void addElement( final String anElement )
    {
        // Transactional advice applies when the runtime class is marked
        // @Transactional.
        final boolean transactional =
            this.getClass().isAnnotationPresent( Transactional.class );
        // The class is final, so getClass() is always this class and only an annotation on it
        // enables the aspect calls. The buffer is both this and target of the join point.
        final JoinPoint point = transactional
            ? Factory.makeJP( addElementPart, this, this, anElement )
            : null;
        try
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().beforeTransactional( point );
            }

            // For example, on "#{a}" (length 4) the insert position is 3. It is only greater than
            // 2 once the body is non-empty, so "#{}" gets no leading dot. Adding "b" to "#{a}"
            // gives "#{a.b}".
            int insertPosition = this.expression.length() - EL_END.length();

            if( insertPosition > EL_BEGIN.length() )
            {
                this.expression.insert( insertPosition, EL_ELEMENT_SEPARATOR );
                ++insertPosition;
            }

            // An element containing dots is inserted as is, so it counts as several elements
            // afterwards.
            this.expression.insert( insertPosition, anElement );

            if( transactional )
            {
                // This call is inside the try, so an exception it throws also reaches
                // afterThrowingTransactional.
                TransactionalAspect.aspectOf().afterTransactional( point );
            }
        }
        catch( final Throwable exc )
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().afterThrowingTransactional( point, exc );
            }
            // The original throwable is rethrown unchanged after the aspect has been told.
            throw exc;
        }
    }

    /**
     * Removes the last element from this buffer's expression.
     */
    public void removeLastElement()
    {
        final boolean transactional =
            this.getClass().isAnnotationPresent( Transactional.class );
        final JoinPoint point = transactional
            ? Factory.makeJP( removeLastElementPart, this, this )
            : null;
        try
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().beforeTransactional( point );
            }

            int separatorPosition =
                this.expression.lastIndexOf( EL_ELEMENT_SEPARATOR );

            // Without a dot the whole body is deleted. On "#{}" this is delete(2, 2) and changes
            // nothing.
            if( separatorPosition == -1 )
            {
                separatorPosition = EL_BEGIN.length();
            }
            // For example, "#{a.b}" has its last dot at 3, and deleting from 3 to 5 leaves "#{a}".
            this.expression.delete( separatorPosition,
                ( this.expression.length() - EL_END.length() ) );

            if( transactional )
            {
                TransactionalAspect.aspectOf().afterTransactional( point );
            }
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

    /**
     * Gets the count of element of this binding expression.
     * 
     * @return the count of element of this binding expression.
     */
    public int getElementCount()
    {
        // Not wrapped itself; only countElements raises the aspect calls.
        return this.countElements();
    }

    /**
     * Returns <tt>true</tt> if this buffer does not contain any element.
     * 
     * @return <tt>true</tt> if this buffer is empty.
     */
    public boolean isEmpty()
    {
        final boolean transactional =
            this.getClass().isAnnotationPresent( Transactional.class );
        final JoinPoint point = transactional
            ? Factory.makeJP( isEmptyPart, this, this )
            : null;
        try
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().beforeTransactional( point );
            }

            // This goes through countElements, so when transactional it raises a nested event for
            // the same buffer.
            final boolean empty = this.getElementCount() == 0;

            if( transactional )
            {
                TransactionalAspect.aspectOf().afterTransactional( point );
            }
            return empty;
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

    /**
     * Gets the binding expression from this buffer.
     * 
     * @return the expression stored in this buffer.
     */
    public String getExpression()
    {
        return this.expression.toString();
    }

    /**
     * Gets only the body of the binding expression, with the surrounding '#{'
     * and '}' stripped.
     * 
     * @return The body of the binding expression, or an empty string if no
     *         element is stored in this buffer.
     */
    public String getExpressionBody()
    {
        // Every stored expression starts with "#{" and ends with "}" (at least "#{}", length 3),
        // so these bounds are always valid.
        return this.expression.substring( EL_BEGIN.length(), this.expression
            .length()
            - EL_END.length() );
    }

    /**
     * Clears the binding expression.
     */
    public void clear()
    {
        final boolean transactional =
            this.getClass().isAnnotationPresent( Transactional.class );
        final JoinPoint point = transactional
            ? Factory.makeJP( clearPart, this, this )
            : null;
        try
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().beforeTransactional( point );
            }

            this.expression.delete( EL_BEGIN.length(),
                ( this.expression.length() - EL_END.length() ) );

            if( transactional )
            {
                TransactionalAspect.aspectOf().afterTransactional( point );
            }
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

    /**
     * Returns the binding expression as String.
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return this.getExpression();
    }

    /**
     * Counts elements of the buffer's expression.
     * 
     * @return the count of element of this bindind expression.
     */
    private int countElements()
    {
        final boolean transactional =
            this.getClass().isAnnotationPresent( Transactional.class );
        final JoinPoint point = transactional
            ? Factory.makeJP( countElementsPart, this, this )
            : null;
        try
        {
            if( transactional )
            {
                TransactionalAspect.aspectOf().beforeTransactional( point );
            }

            final StringTokenizer tokenizer =
                new StringTokenizer( this.getExpressionBody(),
                    EL_ELEMENT_SEPARATOR );
            // StringTokenizer skips empty tokens, so "#{a..b}" counts 2 and a body of only dots
            // counts 0.
            final int count = tokenizer.countTokens();

            if( transactional )
            {
                TransactionalAspect.aspectOf().afterTransactional( point );
            }
            return count;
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

    private static void initStaticParts()
    {
        Factory factory =
            new Factory( "BindingExpressionBuffer.java",
                BindingExpressionBuffer.class );
        addElementPart =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "addElement",
                    "fr.quanenix.agriculture.orion.util.BindingExpressionBuffer",
                    "java.lang.String", "element", "", "void" ), 100 );
        removeLastElementPart =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "removeLastElement",
                    "fr.quanenix.agriculture.orion.util.BindingExpressionBuffer",
                    "", "", "", "void" ), 112 );
        isEmptyPart =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "isEmpty",
                    "fr.quanenix.agriculture.orion.util.BindingExpressionBuffer",
                    "", "", "", "boolean" ), 134 );
        clearPart =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "1", "clear",
                    "fr.quanenix.agriculture.orion.util.BindingExpressionBuffer",
                    "", "", "", "void" ), 153 );
        countElementsPart =
            factory.makeSJP( "method-execution",
                factory.makeMethodSig( "2", "countElements",
                    "fr.quanenix.agriculture.orion.util.BindingExpressionBuffer",
                    "", "", "", "int" ), 165 );
    }

}
