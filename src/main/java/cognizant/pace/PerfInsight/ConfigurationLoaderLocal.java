/*
 * Builds the configuration for local runs from the same PerfInsightCollector.properties file as
 * ConfigurationLoader, without any network request. It copies four keys into a map as raw strings:
 * staticExtension, imageExtension, excludedGenericRules and domCountThreshold. A single instance
 * is created lazily by getInstance and is never rebuilt. Any exception leaves clientConfig null.
 */
package cognizant.pace.PerfInsight;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfigurationLoaderLocal{ 
   
    private static ConfigurationLoaderLocal instance = null;
    public Map<String,Object> clientConfig = null;
	private static final Object mutex = new Object();
   
    protected ConfigurationLoaderLocal() {
        
        try {
        	Properties MainProperties = new Properties();
        	Map<String,Object> config=new HashMap<String,Object>(); 
        	// Reuses the directory set through ConfigurationLoader.setPropPath, so both loaders
        	// read the same file.
        	String path=ConfigurationLoader.getPropPath();
        	
        	if(path==null){
            path = System.getProperty("user.dir");
            path = path+File.separator+"perfinsightdependency"+File.separator;
        	}
            path = path+File.separator+"PerfInsightCollector.properties";
            
            FileInputStream file = new FileInputStream(path);
            MainProperties.load(file);
            // A key absent from the file is stored with a null value rather than skipped.
            config.put("staticExtension", MainProperties.getProperty("staticExtension"));        
            config.put("imageExtension", MainProperties.getProperty("imageExtension"));            
            config.put("excludedGenericRules", MainProperties.getProperty("excludedGenericRules"));            
            config.put("domCountThreshold", MainProperties.getProperty("domCountThreshold"));            
            file.close();
            clientConfig = config;
            
        } catch (Exception e) {
            System.out.println("error " + e.getMessage());            
        }
    }
 
    /**
     * Same double-checked creation as ConfigurationLoader, but there is no reload, so later edits
     * to the file are not picked up.
     */
    public static ConfigurationLoaderLocal getInstance() {

     if (instance == null) {

         synchronized (mutex) {
             if (instance == null) {
                 instance = new ConfigurationLoaderLocal();
             }
         }            
     }

     return instance;
    }
 
}
