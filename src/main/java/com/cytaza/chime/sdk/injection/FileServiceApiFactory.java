package com.cytaza.chime.sdk.injection;

import com.cytaza.chime.sdk.rest.jivew.FileService;

import retrofit2.Retrofit;

/**
 * Factory for {@link FileService}.
 */
public final class FileServiceApiFactory implements a.a.b_2 {
  private final FileServiceModule module;
  private final c.a.a_2<Retrofit> retrofitProvider;

  public FileServiceApiFactory(
      FileServiceModule module,
      c.a.a_2<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Object b() {
    return provideFileServiceApi();
  }

  /**
   * Builds FileService from the provided Retrofit on every call. The endpoint comes entirely from
   * whichever Retrofit the provider supplies.
   */
  public FileService provideFileServiceApi() {
    FileService fileService = module.createFileServiceApi(retrofitProvider.b());
    // A null from the module fails here at once instead of reaching callers.
    if (fileService == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return fileService;
  }

  public static a.a.b_2<FileService> create(FileServiceModule module,
      c.a.a_2<Retrofit> retrofitProvider) {
    return new FileServiceApiFactory(module, retrofitProvider);
  }
}
