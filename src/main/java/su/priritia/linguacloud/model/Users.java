/*
 * Package-private empty class that declares no fields or methods.
 */
package su.priritia.linguacloud.model;

class Users {
}
