/*
 * Contract with a single method that injects dependencies into the MobotApplication instance.
 */
package dz.techmology.mobot;

public interface MobotApplication_GeneratedInjector {

    void injectMobotApplication(MobotApplication mobotApplication);
}
