/*
 * Declares an empty class with no fields or methods of its own.
 */
package su.priritia.linguacloud.database.model;

public class RelationUserList {
}
