package app.api;

/**
 * One item's detail; nothing reads its fields yet.
 */
public class ItemDetail {
}
