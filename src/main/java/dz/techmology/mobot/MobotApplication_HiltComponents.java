/*
 * Declares the app's dependency-injection component tree: one root component and seven
 * subcomponents, each tied to a lifecycle scope. Each builder module names one subcomponent as its
 * child and binds that child's Builder to a general builder interface, so a parent that installs
 * the module can create the child. Through those modules the root parents the activity-retained
 * and service components. Activity-retained parents activity and view model, activity parents
 * fragment and view, and fragment parents view-with-fragment. Each component exposes its inject
 * methods and builders to code outside the graph through the injector and entry-point interfaces
 * it implements.
 */
package dz.techmology.mobot;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import dz.techmology.mobot.core.auth.di.AuthModule;
import dz.techmology.mobot.core.bluetooth.AutoConnectService_GeneratedInjector;
import dz.techmology.mobot.core.bluetooth.BleConnectionService_GeneratedInjector;
import dz.techmology.mobot.core.database.di.DataStoreModule;
import dz.techmology.mobot.core.database.di.DatabaseModule;
import dz.techmology.mobot.features.auth.viewmodel.AuthViewModel_HiltModules;
import dz.techmology.mobot.features.bluetooth.DeviceDetailsViewModel_HiltModules;
import dz.techmology.mobot.features.bluetooth.DeviceScannerViewModel_HiltModules;
import dz.techmology.mobot.features.bluetooth.ModeDetailViewModel_HiltModules;
import dz.techmology.mobot.features.bluetooth.ModeSetupViewModel_HiltModules;
import dz.techmology.mobot.features.bluetooth.ModesViewModel_HiltModules;
import dz.techmology.mobot.features.bluetooth.MyMobotViewModel_HiltModules;
import dz.techmology.mobot.features.bluetooth.PianoViewModel_HiltModules;
import dz.techmology.mobot.features.bluetooth.SequenceViewModel_HiltModules;
import dz.techmology.mobot.features.gamepad.GamepadViewModel_HiltModules;
import dz.techmology.mobot.features.home.HomeViewModel_HiltModules;
import dz.techmology.mobot.features.requirements.RequirementsViewModel_HiltModules;
import dz.techmology.mobot.features.settings.viewmodel.SettingsViewModel_HiltModules;
import dz.techmology.mobot.features.splash.SplashViewModel_HiltModules;

import jakarta.inject.Singleton;

public final class MobotApplication_HiltComponents {

	/**
	 * The private constructor means this class only groups the nested modules and components and
	 * cannot be instantiated from outside.
	 */
	private MobotApplication_HiltComponents() {}

	/**
	 * Installed in FragmentC, so view components built from it also reach fragment bindings.
	 */
	@dagger.Module(subcomponents = ViewWithFragmentC.class)
	interface ViewWithFragmentCBuilderModule {
		@Binds
		ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
	}

	/**
	 * Installed in ActivityC, so each activity component can hand out FragmentC builders.
	 */
	@dagger.Module(subcomponents = FragmentC.class)
	interface FragmentCBuilderModule {
		@Binds
		FragmentComponentBuilder bind(FragmentC.Builder builder);
	}

	/**
	 * Also installed in ActivityC, so these view components sit under the activity directly rather
	 * than under a fragment.
	 */
	@dagger.Module(subcomponents = ViewC.class)
	interface ViewCBuilderModule {
		@Binds
		ViewComponentBuilder bind(ViewC.Builder builder);
	}

	/**
	 * Installed in ActivityRetainedC, which makes ViewModelC a sibling of ActivityC. View models
	 * reach retained and root bindings but not activity ones.
	 */
	@dagger.Module(subcomponents = ViewModelC.class)
	interface ViewModelCBuilderModule {
		@Binds
		ViewModelComponentBuilder bind(ViewModelC.Builder builder);
	}

	/**
	 * Installed in ActivityRetainedC, so every ActivityC it builds shares that retained parent.
	 */
	@dagger.Module(subcomponents = ActivityC.class)
	interface ActivityCBuilderModule {
		@Binds
		ActivityComponentBuilder bind(ActivityC.Builder builder);
	}

	/**
	 * Installed in SingletonC, so the retained component is created from the root.
	 */
	@dagger.Module(subcomponents = ActivityRetainedC.class)
	interface ActivityRetainedCBuilderModule {
		@Binds
		ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
	}

	/**
	 * Installed in SingletonC, making ServiceC a direct child of the root with no activity
	 * bindings in reach.
	 */
	@dagger.Module(subcomponents = ServiceC.class)
	interface ServiceCBuilderModule {
		@Binds
		ServiceComponentBuilder bind(ServiceC.Builder builder);
	}

	/**
	 * View-scoped leaf under FragmentC. It lists no modules of its own, so whatever it resolves
	 * comes from FragmentC or that component's ancestors.
	 */
	@Subcomponent
	@ViewScoped
	public abstract static class ViewWithFragmentC implements
		ViewWithFragmentComponent,
		GeneratedComponent {
		@Subcomponent.Builder
		interface Builder extends ViewWithFragmentComponentBuilder {
		}
	}

	/**
	 * Fragment-scoped. Its entry points let fragment code fetch default view-model factories and
	 * ViewWithFragmentC builders from this component.
	 */
	@Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
	@FragmentScoped
	public abstract static class FragmentC implements
		FragmentComponent,
		DefaultViewModelFactories.FragmentEntryPoint,
		ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
		GeneratedComponent {

		@Subcomponent.Builder
		interface Builder extends FragmentComponentBuilder {
		}
	}

	/**
	 * A second view-scoped component, parented by ActivityC. Views built through it reach activity
	 * bindings but no fragment bindings.
	 */
	@Subcomponent
	@ViewScoped
	public abstract static class ViewC implements
		ViewComponent,
		GeneratedComponent {
		@Subcomponent.Builder
		interface Builder extends ViewComponentBuilder {
		}
	}

	/**
	 * Holds the actual ViewModel bindings: each BindsModule adds one view model to Hilt's
	 * view-model map, and the factory module and ViewModelFactoriesEntryPoint read that map. This
	 * list and ActivityRetainedC's KeyModule list name the same fifteen view models. Keep them in
	 * step when adding one.
	 */
	@Subcomponent(modules = {
		AuthViewModel_HiltModules.BindsModule.class,
		DeviceDetailsViewModel_HiltModules.BindsModule.class,
		DeviceScannerViewModel_HiltModules.BindsModule.class,
		GamepadViewModel_HiltModules.BindsModule.class,
		HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
		HomeViewModel_HiltModules.BindsModule.class,
		MainViewModel_HiltModules.BindsModule.class,
		ModeDetailViewModel_HiltModules.BindsModule.class,
		ModeSetupViewModel_HiltModules.BindsModule.class,
		ModesViewModel_HiltModules.BindsModule.class,
		MyMobotViewModel_HiltModules.BindsModule.class,
		PianoViewModel_HiltModules.BindsModule.class,
		RequirementsViewModel_HiltModules.BindsModule.class,
		SequenceViewModel_HiltModules.BindsModule.class,
		SettingsViewModel_HiltModules.BindsModule.class,
		SplashViewModel_HiltModules.BindsModule.class,
	})
	@ViewModelScoped
	public abstract static class ViewModelC implements
		ViewModelComponent,
		HiltViewModelFactory.ViewModelFactoriesEntryPoint,
		GeneratedComponent {
		@Subcomponent.Builder
		interface Builder extends ViewModelComponentBuilder {
		}
	}

	/**
	 * Activity-scoped. Implementing MainActivity_GeneratedInjector gives this component the
	 * injectMainActivity method. Its entry points hand activity code view-model factories and
	 * FragmentC or ViewC builders.
	 */
	@Subcomponent(modules = {
		HiltWrapper_ActivityModule.class,
		HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
		FragmentCBuilderModule.class,
		ViewCBuilderModule.class,
	})
	@ActivityScoped
	public abstract static class ActivityC implements
		ActivityComponent,
		DefaultViewModelFactories.ActivityEntryPoint,
		HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
		FragmentComponentManager.FragmentComponentBuilderEntryPoint,
		ViewComponentManager.ViewComponentBuilderEntryPoint,
		GeneratedComponent,
		MainActivity_GeneratedInjector {
		@Subcomponent.Builder
		interface Builder extends ActivityComponentBuilder {
		}
	}

	/**
	 * Parents both ActivityC and ViewModelC. Each KeyModule adds true under a view model's class
	 * key to the key-set map, which lists the Hilt-provided view models without creating any. The
	 * lifecycle and saved-state modules add bindings at this level.
	 */
	@Subcomponent(modules = {
		AuthViewModel_HiltModules.KeyModule.class,
		DeviceDetailsViewModel_HiltModules.KeyModule.class,
		DeviceScannerViewModel_HiltModules.KeyModule.class,
		GamepadViewModel_HiltModules.KeyModule.class,
		HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
		HiltWrapper_ActivitySavedStateHandleModule.class,
		HomeViewModel_HiltModules.KeyModule.class,
		MainViewModel_HiltModules.KeyModule.class,
		ActivityCBuilderModule.class,
		ViewModelCBuilderModule.class,
		ModeDetailViewModel_HiltModules.KeyModule.class,
		ModeSetupViewModel_HiltModules.KeyModule.class,
		ModesViewModel_HiltModules.KeyModule.class,
		MyMobotViewModel_HiltModules.KeyModule.class,
		PianoViewModel_HiltModules.KeyModule.class,
		RequirementsViewModel_HiltModules.KeyModule.class,
		SequenceViewModel_HiltModules.KeyModule.class,
		SettingsViewModel_HiltModules.KeyModule.class,
		SplashViewModel_HiltModules.KeyModule.class,
	})
	@ActivityRetainedScoped
	public abstract static class ActivityRetainedC implements
		ActivityRetainedComponent,
		ActivityComponentManager.ActivityComponentBuilderEntryPoint,
		HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
		GeneratedComponent {
		@Subcomponent.Builder
		interface Builder extends ActivityRetainedComponentBuilder {
		}
	}

	/**
	 * Service-scoped child of the root. Implementing both service injectors gives
	 * AutoConnectService and BleConnectionService their inject methods here. Because it lists no
	 * modules, their dependencies come from SingletonC.
	 */
	@Subcomponent
	@ServiceScoped
	public abstract static class ServiceC implements
		ServiceComponent,
		GeneratedComponent,
		AutoConnectService_GeneratedInjector,
		BleConnectionService_GeneratedInjector {
		@Subcomponent.Builder
		interface Builder extends ServiceComponentBuilder {
		}
	}

	/**
	 * The only top-level Component, so it is the root: bindings from its context, auth, data store
	 * and database modules reach every descendant. It carries both the jakarta and javax Singleton
	 * annotations, so bindings scoped with either one can live here.
	 * MobotApplication_GeneratedInjector supplies the method that injects the application.
	 */
	@Component(modules = {
		ApplicationContextModule.class,
		AuthModule.class,
		DataStoreModule.class,
		DatabaseModule.class,
		HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
		ActivityRetainedCBuilderModule.class,
		ServiceCBuilderModule.class
	})
	@Singleton
	@javax.inject.Singleton
	public abstract static class SingletonC implements
		FragmentGetContextFix.FragmentGetContextFixEntryPoint,
		HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
		ServiceComponentManager.ServiceComponentBuilderEntryPoint,
		SingletonComponent,
		GeneratedComponent,
		MobotApplication_GeneratedInjector {
	}
}
