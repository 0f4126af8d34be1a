package com.cytaza.chime.common.log;

import dagger.internal.Factory;

/**
 * Every get() or create() call builds a new Logger2; all of them share one static buffer.
 */
public enum LoggerFactory implements Factory {
    INSTANCE;

    @Override
    public Object get() {
        return create();
    }

    public Logger2 create() {
        return new Logger2();
    }

    public static Factory<Logger2> provider() {
        return INSTANCE;
    }
}
