package tennis;

/**
 * Human:
 * A player on the court, the keys' player (umano) or the computer.
 */
public class Human {

    public int
    comporta,
    xs,ys,zs,
    x,z,
    oldX,oldY,
    CurrFrame,
    CurrTimeFrame,
    TimeFrame,
    counter,
    nserv,
    tieServe,
    point,
    games,
    sets,
    match;

    public boolean
    umano,
    hit,
    lastHit,
    serve,
    win;

    /**
     * A new Human has null score text until games() fills gamepoint.
     */
    public String
    zona,
    gamepoint;
}
