package tennis;

/**
 * Ball:
 * The ball, or its shadow, with its image slot nBob.
 */
public class Ball {

    public int
    nBob,
    xs,ys,zs,
    x,z,
    Vx,Vy,Vz,
    Exxs,Exys,Exzs,
    counter;

    public boolean
    hit,
    rimbalzo;

    /**
     * nBob picks the image slot; every other field starts at zero or false.
     */
    public Ball(int nBob) {
        this.nBob = nBob;
    }
}
