/*
 * Holds mutable fields for a course subscription form, checked through isValid.
 */
package su.priritia.linguacloud.model

class SubscribeToCourseModel {
    var fullName: String? = null
    var email: String? = null
    var groupName: String? = null
    var parentName: String? = null
    var university: String? = null

    /**
     * Only full name, university and group name must be non-empty; email and parent name are not
     * checked.
     */
    val isValid: Boolean
        get() = !(fullName.isNullOrEmpty() || university.isNullOrEmpty() || groupName.isNullOrEmpty())
}
