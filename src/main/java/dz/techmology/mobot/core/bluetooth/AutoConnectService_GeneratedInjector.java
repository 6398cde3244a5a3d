package dz.techmology.mobot.core.bluetooth;

/**
 * Entry point that ServiceC implements so field injection can reach AutoConnectService.
 */
public interface AutoConnectService_GeneratedInjector {

    void injectAutoConnectService(AutoConnectService autoConnectService);
}
