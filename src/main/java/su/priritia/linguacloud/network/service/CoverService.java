/*
 * Declares an empty Retrofit service interface with no endpoints.
 */
package su.priritia.linguacloud.network.service;

public interface CoverService {
}
