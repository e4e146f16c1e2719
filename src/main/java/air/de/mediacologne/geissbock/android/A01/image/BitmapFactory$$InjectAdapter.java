/*
 * Builds and fills `BitmapFactory` objects for the Dagger object graph. `attach` asks the linker
 * for one binding per injected field type, naming `BitmapFactory` as the requester.
 * `getDependencies` reports all six bindings as members-injection dependencies. `get` runs the
 * no-argument constructor and then `injectMembers`, which copies each binding's current value into
 * the matching field. `attach` has to run before `get` or `injectMembers`, because the binding
 * fields stay null until then.
 */
package air.de.mediacologne.geissbock.android.A01.image;

import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.content.MemoryManager;
import air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel;
import air.de.mediacologne.geissbock.android.A01.utils.BitmapUtils;
import air.de.mediacologne.geissbock.android.A01.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BitmapFactory$$InjectAdapter extends Binding<air.de.mediacologne.geissbock.android.A01.image.BitmapFactory> implements MembersInjector<air.de.mediacologne.geissbock.android.A01.image.BitmapFactory>, Provider<air.de.mediacologne.geissbock.android.A01.image.BitmapFactory> {
  /**
   * Each binding field is set only by `attach`. It supplies the value for the `BitmapFactory`
   * field of the same name.
   */
  private Binding<air.de.mediacologne.geissbock.android.A01.utils.FileUtils> _fileUtils;
  private Binding<air.de.mediacologne.geissbock.android.A01.configuration.SettingsService> _settingService;
  private Binding<air.de.mediacologne.geissbock.android.A01.utils.BitmapUtils> _bitmapUtils;
  private Binding<air.de.mediacologne.geissbock.android.A01.image.BitmapPool> _bitmapPool;
  private Binding<air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel> _model;
  private Binding<air.de.mediacologne.geissbock.android.A01.content.MemoryManager> _memoryManager;

  public BitmapFactory$$InjectAdapter() {
    // Passes the provide key, the members-injection key, `true` as the singleton flag (matching
    // the `@Singleton` annotation on `BitmapFactory`), and the class as the requester.
    super("air.de.mediacologne.geissbock.android.A01.image.BitmapFactory", "members/air.de.mediacologne.geissbock.android.A01.image.BitmapFactory", true, air.de.mediacologne.geissbock.android.A01.image.BitmapFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The unchecked casts rely on the linker returning a binding for exactly the type named in the
    // key string.
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.FileUtils", air.de.mediacologne.geissbock.android.A01.image.BitmapFactory.class);
    _settingService = (Binding<SettingsService>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.configuration.SettingsService", air.de.mediacologne.geissbock.android.A01.image.BitmapFactory.class);
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.utils.BitmapUtils", air.de.mediacologne.geissbock.android.A01.image.BitmapFactory.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.image.BitmapPool", air.de.mediacologne.geissbock.android.A01.image.BitmapFactory.class);
    _model = (Binding<FolioViewModel>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.folioview.model.FolioViewModel", air.de.mediacologne.geissbock.android.A01.image.BitmapFactory.class);
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("air.de.mediacologne.geissbock.android.A01.content.MemoryManager", air.de.mediacologne.geissbock.android.A01.image.BitmapFactory.class);
  }

  /**
   * All six are added to the members-injection set and none to the get set. Construction needs
   * nothing, and only field filling depends on these bindings.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_settingService);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_bitmapPool);
    injectMembersBindings.add(_model);
    injectMembersBindings.add(_memoryManager);
  }

  @Override
  public air.de.mediacologne.geissbock.android.A01.image.BitmapFactory get() {
    // The constructor also asks the application graph to inject this object. The fields may
    // therefore already hold values before `injectMembers` assigns them here.
    air.de.mediacologne.geissbock.android.A01.image.BitmapFactory result = new air.de.mediacologne.geissbock.android.A01.image.BitmapFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(air.de.mediacologne.geissbock.android.A01.image.BitmapFactory object) {
    // Each `get()` is called at injection time, so an object receives whatever each binding
    // provides at that moment.
    object._fileUtils = _fileUtils.get();
    object._settingService = _settingService.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._bitmapPool = _bitmapPool.get();
    object._model = _model.get();
    object._memoryManager = _memoryManager.get();
  }
}
