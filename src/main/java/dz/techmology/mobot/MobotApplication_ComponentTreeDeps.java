package dz.techmology.mobot;

/**
 * Empty class with no fields or methods; it carries no behavior.
 */
public final class MobotApplication_ComponentTreeDeps {
}
