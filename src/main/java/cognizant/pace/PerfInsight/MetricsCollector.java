/*
 * Collects browser performance data through Selenium's JavascriptExecutor after a test
 * transaction. It gathers navigation timing, resource timing, JS heap figures, DOM element count,
 * platform and the page HTML, and packs them into one JSON document. In centralized mode the
 * ConfigurationLoader settings decide which browser APIs are queried, and the JSON is posted on a
 * background thread. In local mode everything is collected and the JSON text is returned to the
 * caller. The static fields prevNavTime and prevHeapUsage carry state between calls, so
 * transactions are compared with the one before them.
 */
package cognizant.pace.PerfInsight;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

public class MetricsCollector {

    /**
     * navigationStart of the last transaction that was kept; shared by every caller in the JVM.
     */
    static long prevNavTime = 0L;
    /**
     * usedJSHeapSize from the previous Chrome reading; 0 means no earlier reading.
     */
    static long prevHeapUsage = 0L;
    boolean newTrans=false;

    /**
     * Returns either a status message or, in local mode, the JSON text. Failures come back as text
     * prefixed with the method name instead of being thrown.
     */
    public static StringBuilder collectPerformanceData(String pTxnName,WebDriver browser,boolean isLocal) {

        StringBuilder rtnValue = new StringBuilder();
        Map<String,Object> configuration = new HashMap<String,Object>();
    	
	try {
	      if(isLocal == true){
	    	  // A null config is what tells collateData and persistData to run in local mode.
	    	  configuration = null;
	      }else{
	    	  ConfigurationLoader Config =ConfigurationLoader.getInstance();
	    	  // Null when loading failed, which leads to the "No config data" message below.
	    	  configuration = Config.clientConfig;
	      }
	      
          JavascriptExecutor jsExe = (JavascriptExecutor) browser;                    
          // The user agent string decides which browser-specific scripts collateData runs.
          String userAgent = (String) jsExe.executeScript("var nAgt = navigator.userAgent"
        		+ "|| {}; return nAgt;");

	  // Verify all browsers data fetched properly
	  if(userAgent != null){
	      // Logic for centralized upload
		  if(isLocal ==false)
		  {
	          if(configuration != null){
	        	  rtnValue.append(collateData(pTxnName, browser.getCurrentUrl(), jsExe,
	        	                  userAgent,configuration));
	          }else{
	        	  rtnValue.append("No config data available for centralized upoload");
	          }
	      }
	      // Logic for local results generation
	      else{
	    	     rtnValue.append(collateData(pTxnName, browser.getCurrentUrl(), jsExe,
	    	                  userAgent,configuration));
	      }
	  }else rtnValue.append("No UserAgent Details Available");
	} catch (Exception e) { 
	    rtnValue.append("collectPerformanceData :");
	    rtnValue.append(e.getMessage());
	}	
        return rtnValue;
    }
 
     
    /**
     * Queries each enabled browser API, then either starts an asynchronous upload (config present)
     * or returns the JSON (config null). An empty result means the transaction was skipped as a
     * repeat.
     */
    public static StringBuilder collateData(String pTxnName, String pUrl, JavascriptExecutor jsExe,
	    String userAgent,Map<String, Object> config) {            
	StringBuilder rtnValue = new StringBuilder();
        
	try {            
            boolean isNavigationAPIEnabled;
            boolean isResourceAPIEnabled; 
            boolean isMemoryAPIEnabled; 
            
            Map<String, Object> navigationDetails = new HashMap<String, Object>();            
            Map<String, Object> browserDetails = new HashMap<String, Object>(); 
            Map<String, Object> memoryDetails = new HashMap<String, Object>();
            ArrayList resourceDetails = null;
            Map<String, Object> heapUsage = new HashMap<String, Object>();
            StringBuilder document = new StringBuilder();

            //Collect data based on config for centralized upload. For local it is true
            // always
	    if(config !=null){
	            // A missing key disables the API. Values are parsed from their string form, so a
	            // Boolean true or the text "TRUE" enables it and anything else disables it.
	            isNavigationAPIEnabled = config.containsKey("isNavigationAPIEnabled") ? Boolean.parseBoolean(config.get("isNavigationAPIEnabled").toString()) : false;
	            isResourceAPIEnabled = config.containsKey("isResourceAPIEnabled") ? Boolean.parseBoolean(config.get("isResourceAPIEnabled").toString()) : false;
	            isMemoryAPIEnabled = config.containsKey("isMemoryAPIEnabled") ? Boolean.parseBoolean(config.get("isMemoryAPIEnabled").toString()) : false;
	            
	    }
	    else{
	            // Local runs always collect everything.
	            isNavigationAPIEnabled = true;
	            isResourceAPIEnabled = true;
	            isMemoryAPIEnabled = true;
		}

	    if(true == isNavigationAPIEnabled){
	        	// For Chrome and Firefox, Selenium hands back the JS objects as Java maps and
	        	// lists directly; other browsers go through JSON.stringify and are parsed here.
	        	if(userAgent.contains("Chrome")||userAgent.contains("Firefox")){
		          // get navigation timing data from browser, waiting up to 180 seconds for the load event
		          long loadEventEnd =0L;
		          long startTime = System.currentTimeMillis();
		          long duration;
		          // Polls without pausing until the load event has ended. Because duration is in
		          // whole seconds, 180.9 s elapsed still gives 180 and loops again, while 181 s
		          // stops it. If the page never finishes loading, the timings are read anyway with
		          // loadEventEnd still 0.
		          do {	              
		              loadEventEnd =(Long)jsExe.executeScript("var performance ="
		        	    		+ " window.performance || window.webkitPerformance || "
		        	    		+ "window.mozPerformance || window.msPerformance || {};"
		        	    		+ "var timings = performance.timing || {}; return timings"
		        	    		+ ".loadEventEnd;");
		              long endTime = System.currentTimeMillis();
		              duration = (endTime - startTime)/1000;
		          }while(duration <= 180 && loadEventEnd <= 0);

		          navigationDetails = (Map<String, Object>) jsExe.executeScript("var performance = window.performance || "
		            		+ "window.webkitPerformance || window.mozPerformance || "
		            		+ "window.msPerformance || {};"
		            		+ "var timings = performance.timing || {}; return timings;");

	        	}
	        	else{
		          // get navigation timing data from browser as JSON, waiting up to 180 seconds for the load event
		          long loadEventEnd =0L;
		          long startTime = System.currentTimeMillis();
		          long duration;
		          do {
			          // A non-numeric result throws NumberFormatException, which is caught at the
			          // end of this method.
			          loadEventEnd = Long.parseLong(jsExe.executeScript("return JSON.stringify(window.performance.timing.loadEventEnd);").toString());
			          long endTime = System.currentTimeMillis();
			          duration = (endTime - startTime)/1000;			          
		          }while(duration <= 180 && loadEventEnd <= 0);

			      JSONObject jsonObj = new JSONObject(jsExe.executeScript("return JSON.stringify(window.performance.timing);")
			          .toString());
		          navigationDetails = JSONUtils.toMap(jsonObj);
	        	}

	        	// An unchanged navigationStart means no new page load happened since the last
	        	// transaction. On the first call prevNavTime is 0, so any real timestamp passes.
	        	long currNavTime = (long) navigationDetails.get("navigationStart");
	        	if(currNavTime == prevNavTime) {
	        		System.out.println("The transaction "+ pTxnName+" probably did not make a server request and hence will be ignored.");
	        		return rtnValue;
	        	}
	        	prevNavTime = currNavTime;
	    }

	    if(true ==  isResourceAPIEnabled){
	        
		        if(userAgent.contains("Chrome")||userAgent.contains("Firefox")){
			          // get resource timing data from browser
			          resourceDetails = (ArrayList)jsExe.executeScript
			         (  "var performance = window.performance || {};"
			        	 + "var perfResourceTiming = performance.getEntriesByType(\"resource\") || {};"
			        	 + " return perfResourceTiming;");		        
		        }
		        else{
			          // get resource timing data from browser as JSON
			          JSONArray resources = new JSONArray(jsExe.executeScript("return JSON.stringify(window.performance.getEntriesByType(\"resource\"));").toString());
			          resourceDetails = (ArrayList)JSONUtils.toList(resources);		        
		        }
	    }
            
            if(true ==  isMemoryAPIEnabled){
	        	// Heap figures are read from console.memory and only for Chrome; other browsers
	        	// report zeros so the memory section keeps the same keys.
	        	if(userAgent.contains("Chrome")){
		          // get JS heap memory data from browser
		    	  	heapUsage = (Map<String, Object>)jsExe.executeScript
		        		  ("var performance = window.console || {};"
		    		        		+ "var perfjsmemory = performance.memory || {};"
		    		        		+ " return perfjsmemory;");		    	  
		        	memoryDetails.put("jsHeapSizeLimit", heapUsage.get("jsHeapSizeLimit"));
		        	memoryDetails.put("totalJSHeapSize", heapUsage.get("totalJSHeapSize"));
		        	memoryDetails.put("usedJSHeapSize", heapUsage.get("usedJSHeapSize"));

		        	// The first reading reports the whole used heap; later readings report the
		        	// change since the previous one. For example, 20,000,000 then 25,000,000
		        	// reports 5,000,000, and the value goes negative if the heap shrank.
		        	if (prevHeapUsage==0) {
		        		prevHeapUsage = (long) heapUsage.get("usedJSHeapSize");
		        		memoryDetails.put("currentPageUsage", prevHeapUsage);
		        	} else {
		        		long currentHeapUsage = (long) heapUsage.get("usedJSHeapSize") - prevHeapUsage;		        		
		        		prevHeapUsage = (long) heapUsage.get("usedJSHeapSize");		        		
		        		memoryDetails.put("currentPageUsage", currentHeapUsage);		        		
		        	}		        		        	
	        	}		        
	        	else{
		        	memoryDetails.put("jsHeapSizeLimit", 0);
		        	memoryDetails.put("totalJSHeapSize", 0);
		        	memoryDetails.put("usedJSHeapSize", 0);
		        	memoryDetails.put("currentPageUsage", 0);	        		
	        	}
            }
            
            //Get Number of DOM Elements in the loaded page
            Long domElements =(Long)jsExe.executeScript("return document.getElementsByTagName('*').length;");
            
            String strPlatform = (String) jsExe.executeScript("var nplatform = navigator.platform"
            		+ "|| {}; return nplatform;");        
            
            browserDetails.put("UserAgent", userAgent);
            browserDetails.put("Platform", strPlatform);
            
            // The full page HTML is sent along under others.dom.
            document.append(jsExe.executeScript("return document.documentElement.outerHTML;").toString());
            
            //Upload collected data asynchronously
            if(config !=null){
	            // Returns right away while the upload runs on its own thread, so the caller never
	            // sees upload failures.
	            asyncpersistData(navigationDetails, memoryDetails, resourceDetails, browserDetails,pTxnName,pUrl,domElements,document,config);
	            rtnValue.append("The transaction ");
	            rtnValue.append(pTxnName);
	            rtnValue.append(" data collected and will be uploaded asynchronously.");
            }
            //Return the collected JSON for local use flows
            else{
            	// The JSON is built and returned on this thread.
            	rtnValue.append(persistData(navigationDetails, memoryDetails, resourceDetails, browserDetails,pTxnName,pUrl,domElements,document,config));
            }
       
        } catch (NumberFormatException | JSONException e) { 
            rtnValue.append("collateData :");
            rtnValue.append(e.getMessage());
        }
	
	return rtnValue;
 
    }

    /**
     * Starts a new thread per call named asyncPersistThread. The result of persistData is
     * discarded, and any exception is only printed.
     */
    public static void asyncpersistData(final Map<String, Object> navTiming, final Map<String, Object> heapUsage,
    		final ArrayList resourceTiming, final Map<String, Object> browserDetails, 
    		final String txnName, final String txnUrl,final Long domElement, final StringBuilder document,
    		final Map<String,Object> config)
    {
        Runnable task = new Runnable() {
			
			@Override
			public void run() {
				 try {					 
					 persistData(navTiming,heapUsage,resourceTiming,browserDetails,txnName,txnUrl,domElement,document,config);
				} catch (Exception e) {
					System.out.println("Exception from performance collection module - asyncpersistData");
					e.printStackTrace();
				}				
			}
		};
		
		new Thread(task, "asyncPersistThread").start();
    }
    
    /**
     * Assembles the JSON sections details, host, platform, memory, others, navtime and resources.
     * With a config it adds the client details and uploads, returning "Sent to uploader"; without
     * one it returns the JSON text.
     */
    public static StringBuilder persistData(Map<String, Object> navTiming, Map<String, Object> heapUsage, ArrayList resourceTiming, 
            Map<String, Object> browserDetails, String txnName, String txnUrl,Long domElement,StringBuilder document,Map<String,Object> config) {
    	
        StringBuilder retValue = new StringBuilder();

	    String beaconURL = null;    	    
    	try {
            Map<String, Object> hostDetails = new HashMap<String, Object>(); 
            Map<String, Object> details = new HashMap<String, Object>(); 
            Map<String, Object> others = new HashMap<String, Object>(); 	
    	    
	    // Client details are only available for the centralized upload
	    if(config !=null){
         
	        //Collate all header details together with transaction details. Here for simplicity client details and transaction details
	        // are kept together.
	        details.put("ClientName", config.get("ClientName"));
	        details.put("ProjectName", config.get("ProjectName"));	        
	        details.put("Scenario", config.get("Scenario"));
	        details.put("dataStoreUrl", config.get("dataStoreUrl"));
	        details.put("Release", config.get("Release"));
	        // RunID and beaconUrl must be present in config, because calling toString on a missing
	        // value throws NullPointerException, which the catch below does not handle.
	        details.put("RunID", config.get("RunID").toString());
	        details.put("BuildNumber", config.get("BuildNumber"));
	        details.put("staticResourceExtension",config.get("staticResourceExtension"));
	        details.put("imageResourceExtension", config.get("imageResourceExtension"));
	        

	        // Prepare the beacon URL for uploading data directly to server
	        beaconURL = config.get("beaconUrl").toString() + "/PaceProcessor/insertStats";
	    }

	        //Collect environment specific details
	        InetAddress inetAddr = InetAddress.getLocalHost();
	        // Host name of the machine running the test, not of the browser page.
	        hostDetails.put("name", inetAddr.getHostName()); 
	        
	      //Collate others data together with transaction details.
	        others.put("domElementCount", domElement);
	        others.put("dom", document);
	        
	        //Collect transaction specific details
	        details.put("transactionName", txnName);
	        details.put("url", txnUrl);
	        	    
	        //Stage all collected data together in JSON format.
	        JSONObject jsonDoc = new JSONObject();
	        jsonDoc.put("details", details);
	        jsonDoc.put("host", hostDetails);	        
	        jsonDoc.put("platform", browserDetails);
	        jsonDoc.put("memory", heapUsage);
	        jsonDoc.put("others", others);
	        jsonDoc.put("navtime", navTiming);
	        // org.json drops a key whose value is null, so resources is left out when the resource
	        // API is disabled; navtime and memory stay as empty objects instead.
	        jsonDoc.put("resources", resourceTiming);

	        //Append collected data for logging in case of local use. 
	        if(config ==null){
	        	retValue.append(jsonDoc.toString());
	        }
	        else{
	            //Upload the data to the PACEProcessor API.
	            uploadData(beaconURL, jsonDoc.toString(),txnName);
	            retValue.append("Sent to uploader");
	        }
	        
        } catch (UnknownHostException | JSONException e) {       
            retValue.append("persistData :");
            retValue.append(e.getMessage());
        }
    	
        return retValue;
    }
    
    
    
    /**
     * Posts the JSON and only logs the outcome; nothing is returned or retried.
     */
    public static void uploadData(String beaconURL, String data, String txnName) {
    	String strsuccess="Success";
    	
        try {		
            // Upload data to centralized server and server returns message if any issues
            String post=HTTPUtils.httpPOST(beaconURL, "application/json", data);
            // Check for return message from the server 

		  boolean flagsuccess = post.contains(strsuccess);
		  // Any reply containing "Success" anywhere counts as uploaded. A null reply throws inside
		  // the try and is printed by the catch.
		  if(!flagsuccess)
		  {
		      System.out.println("The data could not be uploaded for " + txnName);
		  }
		  else {
		      System.out.println("DataUploaded for " + txnName );
		    }  
		}catch(Exception e)
 { 
        System.out.println(e.getMessage());
    }
    }
 


}
