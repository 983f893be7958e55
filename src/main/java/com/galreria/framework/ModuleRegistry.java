package com.galreria.framework;

/**
 * Base of an app's module list: the subclass constructor builds the app's controllers, which
 * register themselves with MessageCenter and EventBus as they are constructed.
 */
public class ModuleRegistry {
}
