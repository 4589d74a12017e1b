/*
 * An abstract PooledConnection for JDBC 4 that gives the two statement-event listener methods
 * empty bodies, so a listener passed to them is neither stored nor called.
 */
package com.tellelin.contractrpg.libs.sqlite.jdbc4;

import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A {@link javax.sql.PooledConnection} for JDBC 4.0 and above.
 */
public abstract class JDBC4PooledConnection implements PooledConnection {
    @Override
    public void addStatementEventListener(StatementEventListener listener) {

    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {

    }
}
