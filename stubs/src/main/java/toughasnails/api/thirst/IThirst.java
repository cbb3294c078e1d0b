// Stand-in for Tough As Nails' IThirst: a player's thirst (0-20), hydration and exhaustion.
package toughasnails.api.thirst;

public interface IThirst {
    int getThirst();

    float getHydration();

    float getExhaustion();

    /** exhaustion of 4 or more costs a point of hydration, or of thirst when there is no hydration */
    void addExhaustion(float exhaustion);
}
