package com.cytaza.chime.common.log;

/**
 * Every b() or create() call builds a new Logger2; all of them share one static buffer.
 */
public enum LoggerFactory implements a.a.b_2 {
    INSTANCE;

    @Override
    public Object b() {
        return create();
    }

    public Logger2 create() {
        return new Logger2();
    }

    public static a.a.b_2<Logger2> provider() {
        return INSTANCE;
    }
}
