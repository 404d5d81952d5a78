/*
 * A unit of database work that runInTransaction executes, returning its result.
 */
package app.db.helper;

public interface TransactionBlock<T> {
    T run();
}
