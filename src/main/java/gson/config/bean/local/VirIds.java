/*
 * Declares no fields or methods, so an instance holds no data.
 */
package gson.config.bean.local;

public class VirIds {
}
