/*
 * Pairs a pilot name with a ship string; the default constructor names it "empty" and leaves ship
 * null.
 */
package components;

public class Pilot {

    public String name;
    public String ship;

    public Pilot(){
        name = "empty";
    }
    public Pilot(String name, String ship) {
        this.name = name;
        this.ship = ship;

    }
}
