package dz.techmology.mobot.core.navigation;

public final class R {
  private R() {}
}
