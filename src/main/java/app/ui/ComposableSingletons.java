/*
 * Builds four shared Z.b_2 constants once, in the static initializer, each from its own fixed int,
 * one TokenKey constant and false.
 */
package app.ui;

public abstract class ComposableSingletons {
    public static final Z.b_2 tokenOne;
    public static final Z.b_2 tokenTwo;
    public static final Z.b_2 tokenThree;
    public static final Z.b_2 tokenFour;

    static {
        // Each TokenKey is read just before its token is made, pairing first to fourth in order.
        TokenKey keyOne = TokenKey.first;
        tokenOne = new Z.b_2(1521111879, keyOne, false);
        TokenKey keyTwo = TokenKey.second;
        tokenTwo = new Z.b_2(1049570774, keyTwo, false);
        TokenKey keyThree = TokenKey.third;
        tokenThree = new Z.b_2(-700640015, keyThree, false);
        TokenKey keyFour = TokenKey.fourth;
        tokenFour = new Z.b_2(-702255806, keyFour, false);
    }
}
