package app.db.schema;

/**
 * 抽象Entity
 */
public abstract class DbEntity<T> {
}
