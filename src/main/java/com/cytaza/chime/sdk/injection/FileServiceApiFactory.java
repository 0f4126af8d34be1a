/*
 * Supplies FileService by passing the Retrofit from the injected provider to
 * FileServiceModule.createFileServiceApi. Each get() resolves the provider again and builds a new
 * interface, with nothing cached here.
 */
package com.cytaza.chime.sdk.injection;

import com.cytaza.chime.sdk.rest.jivew.FileService;

import dagger.internal.Factory;
import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Factory for {@link FileService}.
 */
public final class FileServiceApiFactory implements Factory {
  private final FileServiceModule module;
  private final Provider<Retrofit> retrofitProvider;

  public FileServiceApiFactory(
      FileServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    // With assertions disabled these checks are skipped, so a null argument fails only when get()
    // first uses it.
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Object get() {
    return provideFileServiceApi();
  }

  public FileService provideFileServiceApi() {
    FileService fileService = module.createFileServiceApi(retrofitProvider.get());
    // Keeps the non-null contract of the module method by failing on a null result before it is
    // returned.
    if (fileService == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return fileService;
  }

  public static Factory<FileService> create(FileServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new FileServiceApiFactory(module, retrofitProvider);
  }
}
