package net.irisshaders.iris.shaderpack.properties;

/**
 * Stand-in for the directives of Iris's shader pack; nothing here reads them.
 */
public class PackDirectives {
}
