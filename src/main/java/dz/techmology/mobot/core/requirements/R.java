package dz.techmology.mobot.core.requirements;

public final class R {
  private R() {}
}
