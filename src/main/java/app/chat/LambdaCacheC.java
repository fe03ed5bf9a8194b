/*
 * Builds thirty-one ComposableLambda wrappers once, when the class is initialized, and exposes
 * each as a public static final field, so every read of a field returns the same instance. Each
 * wrapper combines an integer constant, one entry from ChatLambdaSetOne or ChatLambdaSetTwo, and
 * false. The two sets are interleaved rather than grouped, so which set an entry comes from must
 * be checked line by line. No two of the thirty-one constants are equal.
 */
package app.chat;

import compose.internal.ComposableLambda;

/**
 * The class has no instance members, so all of its state lives in the static fields below.
 */
public abstract class LambdaCacheC {
    /**
     * Field lambdaN always wraps the LAMBDA_CN entry with the same number, for N from 1 to 31.
     * Each field is final, so the static block assigns it exactly once.
     */
    public static final ComposableLambda lambda1;
    public static final ComposableLambda lambda2;
    public static final ComposableLambda lambda3;
    public static final ComposableLambda lambda4;
    public static final ComposableLambda lambda5;
    public static final ComposableLambda lambda6;
    public static final ComposableLambda lambda7;
    public static final ComposableLambda lambda8;
    public static final ComposableLambda lambda9;
    public static final ComposableLambda lambda10;
    public static final ComposableLambda lambda11;
    public static final ComposableLambda lambda12;
    public static final ComposableLambda lambda13;
    public static final ComposableLambda lambda14;
    public static final ComposableLambda lambda15;
    public static final ComposableLambda lambda16;
    public static final ComposableLambda lambda17;
    public static final ComposableLambda lambda18;
    public static final ComposableLambda lambda19;
    public static final ComposableLambda lambda20;
    public static final ComposableLambda lambda21;
    public static final ComposableLambda lambda22;
    public static final ComposableLambda lambda23;
    public static final ComposableLambda lambda24;
    public static final ComposableLambda lambda25;
    public static final ComposableLambda lambda26;
    public static final ComposableLambda lambda27;
    public static final ComposableLambda lambda28;
    public static final ComposableLambda lambda29;
    public static final ComposableLambda lambda30;
    public static final ComposableLambda lambda31;

    static {
        // The static block runs once, during class initialization, before any field can be read.
        // If any constructor call here throws, the JVM reports an ExceptionInInitializerError, and
        // later accesses to this class fail. Entries 1 to 3 come from ChatLambdaSetOne.
        ChatLambdaSetOne chatLambdaSetOne = ChatLambdaSetOne.LAMBDA_C1;
        lambda1 = new ComposableLambda(-1583018726, chatLambdaSetOne, false);
        ChatLambdaSetOne chatLambdaSetOne2 = ChatLambdaSetOne.LAMBDA_C2;
        lambda2 = new ComposableLambda(-691663445, chatLambdaSetOne2, false);
        ChatLambdaSetOne chatLambdaSetOne3 = ChatLambdaSetOne.LAMBDA_C3;
        lambda3 = new ComposableLambda(1811279842, chatLambdaSetOne3, false);
        // Entries 4 and 5 come from ChatLambdaSetTwo.
        ChatLambdaSetTwo chatLambdaSetTwo = ChatLambdaSetTwo.LAMBDA_C4;
        lambda4 = new ComposableLambda(-452319968, chatLambdaSetTwo, false);
        ChatLambdaSetTwo chatLambdaSetTwo2 = ChatLambdaSetTwo.LAMBDA_C5;
        lambda5 = new ComposableLambda(1886232721, chatLambdaSetTwo2, false);
        // Entries 6 to 10 return to ChatLambdaSetOne.
        ChatLambdaSetOne chatLambdaSetOne4 = ChatLambdaSetOne.LAMBDA_C6;
        lambda6 = new ComposableLambda(-245408774, chatLambdaSetOne4, false);
        ChatLambdaSetOne chatLambdaSetOne5 = ChatLambdaSetOne.LAMBDA_C7;
        lambda7 = new ComposableLambda(-824294238, chatLambdaSetOne5, false);
        ChatLambdaSetOne chatLambdaSetOne6 = ChatLambdaSetOne.LAMBDA_C8;
        lambda8 = new ComposableLambda(147653785, chatLambdaSetOne6, false);
        ChatLambdaSetOne chatLambdaSetOne7 = ChatLambdaSetOne.LAMBDA_C9;
        lambda9 = new ComposableLambda(-1767506499, chatLambdaSetOne7, false);
        // The local variable suffixes count separately within each set, so chatLambdaSetOne8 holds
        // LAMBDA_C10. Go by the enum constant, not by the variable name, when matching a field to
        // its lambda.
        ChatLambdaSetOne chatLambdaSetOne8 = ChatLambdaSetOne.LAMBDA_C10;
        lambda10 = new ComposableLambda(1488070116, chatLambdaSetOne8, false);
        // Entries 11 and 12 come from ChatLambdaSetTwo.
        ChatLambdaSetTwo chatLambdaSetTwo3 = ChatLambdaSetTwo.LAMBDA_C11;
        lambda11 = new ComposableLambda(-635468453, chatLambdaSetTwo3, false);
        ChatLambdaSetTwo chatLambdaSetTwo4 = ChatLambdaSetTwo.LAMBDA_C12;
        lambda12 = new ComposableLambda(807010969, chatLambdaSetTwo4, false);
        // Entry 13 alone comes from ChatLambdaSetOne.
        ChatLambdaSetOne chatLambdaSetOne9 = ChatLambdaSetOne.LAMBDA_C13;
        lambda13 = new ComposableLambda(2123330443, chatLambdaSetOne9, false);
        // Entries 14 to 18 come from ChatLambdaSetTwo, the last run from that set in this cache.
        ChatLambdaSetTwo chatLambdaSetTwo5 = ChatLambdaSetTwo.LAMBDA_C14;
        lambda14 = new ComposableLambda(180186104, chatLambdaSetTwo5, false);
        ChatLambdaSetTwo chatLambdaSetTwo6 = ChatLambdaSetTwo.LAMBDA_C15;
        lambda15 = new ComposableLambda(1016503238, chatLambdaSetTwo6, false);
        ChatLambdaSetTwo chatLambdaSetTwo7 = ChatLambdaSetTwo.LAMBDA_C16;
        lambda16 = new ComposableLambda(-1960243580, chatLambdaSetTwo7, false);
        ChatLambdaSetTwo chatLambdaSetTwo8 = ChatLambdaSetTwo.LAMBDA_C17;
        lambda17 = new ComposableLambda(-201268177, chatLambdaSetTwo8, false);
        ChatLambdaSetTwo chatLambdaSetTwo9 = ChatLambdaSetTwo.LAMBDA_C18;
        lambda18 = new ComposableLambda(130319026, chatLambdaSetTwo9, false);
        // Entries 19 to 31 all come from ChatLambdaSetOne, the longest unbroken run here.
        ChatLambdaSetOne chatLambdaSetOne10 = ChatLambdaSetOne.LAMBDA_C19;
        lambda19 = new ComposableLambda(2010978101, chatLambdaSetOne10, false);
        ChatLambdaSetOne chatLambdaSetOne11 = ChatLambdaSetOne.LAMBDA_C20;
        lambda20 = new ComposableLambda(-1459144238, chatLambdaSetOne11, false);
        ChatLambdaSetOne chatLambdaSetOne12 = ChatLambdaSetOne.LAMBDA_C21;
        lambda21 = new ComposableLambda(-1822844770, chatLambdaSetOne12, false);
        ChatLambdaSetOne chatLambdaSetOne13 = ChatLambdaSetOne.LAMBDA_C22;
        lambda22 = new ComposableLambda(579176443, chatLambdaSetOne13, false);
        ChatLambdaSetOne chatLambdaSetOne14 = ChatLambdaSetOne.LAMBDA_C23;
        lambda23 = new ComposableLambda(-823858499, chatLambdaSetOne14, false);
        ChatLambdaSetOne chatLambdaSetOne15 = ChatLambdaSetOne.LAMBDA_C24;
        lambda24 = new ComposableLambda(1578162714, chatLambdaSetOne15, false);
        ChatLambdaSetOne chatLambdaSetOne16 = ChatLambdaSetOne.LAMBDA_C25;
        lambda25 = new ComposableLambda(-1270491934, chatLambdaSetOne16, false);
        ChatLambdaSetOne chatLambdaSetOne17 = ChatLambdaSetOne.LAMBDA_C26;
        lambda26 = new ComposableLambda(-828404633, chatLambdaSetOne17, false);
        ChatLambdaSetOne chatLambdaSetOne18 = ChatLambdaSetOne.LAMBDA_C27;
        lambda27 = new ComposableLambda(-1925267124, chatLambdaSetOne18, false);
        ChatLambdaSetOne chatLambdaSetOne19 = ChatLambdaSetOne.LAMBDA_C28;
        lambda28 = new ComposableLambda(-1903285483, chatLambdaSetOne19, false);
        ChatLambdaSetOne chatLambdaSetOne20 = ChatLambdaSetOne.LAMBDA_C29;
        lambda29 = new ComposableLambda(25505317, chatLambdaSetOne20, false);
        ChatLambdaSetOne chatLambdaSetOne21 = ChatLambdaSetOne.LAMBDA_C30;
        lambda30 = new ComposableLambda(286334281, chatLambdaSetOne21, false);
        // The final entry is LAMBDA_C31, held in chatLambdaSetOne22. Every wrapper in this block,
        // as in the other two caches, passes false as its third argument.
        ChatLambdaSetOne chatLambdaSetOne22 = ChatLambdaSetOne.LAMBDA_C31;
        lambda31 = new ComposableLambda(499808358, chatLambdaSetOne22, false);
    }
}
