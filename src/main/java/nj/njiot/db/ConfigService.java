/*
 * Contract for saving and reading system configuration values by string key.
 */
package nj.njiot.db;

public interface ConfigService {
	boolean SaveSysCfgByKey(String Key, String Value);
	String getCfgByKey(String Key);
}
