package com.cytaza.chime;

/**
 * Supplies the ChimeApplication from AppModule. A null from the module turns into a
 * NullPointerException.
 */
public final class ChimeApplicationFactory implements a.a.b_2 {
  private final ChimeApplication.AppModule module;

  @Override
public Object b() {return get();}

  public ChimeApplicationFactory(ChimeApplication.AppModule module) {
    assert (module != null);
    this.module = module;
  }

public ChimeApplication get()
  {
    ChimeApplication provided = this.module.provideChimeApplication();

    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static a.a.b_2<ChimeApplication> create(ChimeApplication.AppModule module) { return new ChimeApplicationFactory(module); }
}
