package com.solvino.hurry.model.source;

/**
 * The DAO handed out by {@link SQLDatabase}.
 */
public interface EventDao extends BaseEventDao {}
