/*
 * Base class that MobotApplication extends to get its Hilt injections and to own the singleton
 * component. An ApplicationComponentManager holds a supplier that builds
 * DaggerMobotApplication_HiltComponents_SingletonC with this application as its context module.
 * generatedComponent() returns that component, and onCreate injects the application through it
 * before the platform's onCreate runs.
 */
package dz.techmology.mobot;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hand-written equivalent of Hilt's generated application base class. Compiled in the second
 * javac pass because it names DaggerMobotApplication_HiltComponents_SingletonC.
 */
public abstract class Hilt_MobotApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerMobotApplication_HiltComponents_SingletonC.builder()
              .applicationContextModule(new ApplicationContextModule(Hilt_MobotApplication.this))
              .build();
        }
      });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so a subclass that calls super first already finds
    // its fields set.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag makes repeated calls inject only once.
    if (!injected) {
      injected = true;
      ((MobotApplication_GeneratedInjector) generatedComponent())
          .injectMobotApplication(UnsafeCasts.<MobotApplication>unsafeCast(this));
    }
  }
}
