/*
 * Contract with a single method that injects dependencies into a MainActivity instance.
 */
package dz.techmology.mobot;

public interface MainActivity_GeneratedInjector {

    void injectMainActivity(MainActivity mainActivity);
}
