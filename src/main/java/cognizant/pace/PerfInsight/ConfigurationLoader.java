/*
 * Fetches the client configuration used for centralized upload. It reads
 * PerfInsightCollector.properties from the directory set by setPropPath, or from a
 * perfinsightdependency folder under the working directory. It then builds a getConfig request
 * from beaconUrl, clientName, projectName and scenarioName, sends it with HTTPUtils.httpGet and
 * converts the JSON reply into a map with JSONUtils.toMap. One shared instance is built lazily by
 * getInstance. reloadConfig discards it so the next getInstance fetches again, and setPropPath
 * only takes effect for instances built after it is called.
 */
package cognizant.pace.PerfInsight;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationLoader {

    /**
     * Null until the first getInstance call, and again after reloadConfig.
     */
    private static ConfigurationLoader instance = null;    
    /**
     * Stays null if reading the file, the request or the JSON parsing fails, which
     * MetricsCollector reports as no config available.
     */
    public Map<String,Object> clientConfig = null;
    private static final Object mutex = new Object();
    int code;
    /**
     * Directory holding the properties file; ConfigurationLoaderLocal reads it too.
     */
    private static String propPath;

    public static void setPropPath(String path){
    	propPath=path;
    }
    
    public static String getPropPath(){
    	return propPath;
    }
    
    protected ConfigurationLoader() {

        String configURL = null;
        try {
        	Properties MainProperties = new Properties();
        	String path=getPropPath();
        	if(path==null){
        	path = System.getProperty("user.dir");
            path = path+File.separator+"perfinsightdependency"+File.separator;
        	}

            path = path+File.separator+"PerfInsightCollector.properties";
            
            FileInputStream file = new FileInputStream(path);
            MainProperties.load(file);
            file.close();
            configURL = MainProperties.getProperty("beaconUrl")+ "/PaceProcessor/getConfig?ClientName=" 
            		+ MainProperties.getProperty("clientName") +"&ProjectName=" +MainProperties.getProperty("projectName")
            		+ "&Scenario="+ MainProperties.getProperty("scenarioName");
            
            String resp = HTTPUtils.httpGet(configURL);
            
            JSONObject jsonObj = new JSONObject(resp);
            
            Map<String,Object> config = JSONUtils.toMap(jsonObj);
            // beaconUrl is copied into the map so that persistData can build the upload URL from
            // the config alone.
            config.put("beaconUrl", MainProperties.getProperty("beaconUrl"));            
            
            clientConfig = config;
            
        } catch (IOException  | JSONException  e) {
            System.out.println("error " + e.getMessage());            
            System.out.println("ConfigURL " + configURL);
        }
    }
 
    /**
     * Checks twice so that only the first caller pays for the lock and a second thread waiting on
     * the mutex does not build another instance.
     */
    public static ConfigurationLoader getInstance() {

	     if (instance == null) {

	         synchronized (mutex) {
	             if (instance == null) {
	                 instance = new ConfigurationLoader();
	             }
	         }            
	     }

     return instance;
    }
    
    /**
     * Forces the next getInstance call to reread the file and request the configuration again.
     */
    public static void reloadConfig() {
    	instance=null;
    }
 
}
