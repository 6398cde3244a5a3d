package dz.techmology.mobot.core.bluetooth;

/**
 * Entry point that ServiceC implements so field injection can reach BleConnectionService.
 */
public interface BleConnectionService_GeneratedInjector {

    void injectBleConnectionService(BleConnectionService bleConnectionService);
}
