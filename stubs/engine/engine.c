/* placeholder */ int xdxz_engine_placeholder;
