/*
 * Holds one effect's display name and whether it is switched on; both fields are public and can be
 * changed by any caller.
 */
package nu.renberen.decim8;

public class EffectInfo {
    public EffectInfo() {
        super();
    }
    public EffectInfo(boolean isActive, String name) {
        super();
        this.isActive = isActive;
        this.name = name;
    }

    public boolean isActive;
    public String name;
}
