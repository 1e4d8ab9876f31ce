// Stand-in for JEI 7's IFocus: a looked-up ingredient; this mod always passes null.
package mezz.jei.api.recipe;

public interface IFocus<V> {
}
