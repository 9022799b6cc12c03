/*
 * Turns a JSON string of browser timing data into one flat JSONObject. Page-level sections
 * (details, host, platform, navtime, memory, others) are read only when present. Their raw
 * timestamps are copied, and durations are derived from them, clamped at zero and rounded to three
 * decimals. Each entry of the "resources" array becomes a child object with its own timings and a
 * classification that matches the resource name against the comma-separated "imageExtension" and
 * "staticExtension" lists in clientConfig. truncate is a separate helper that processRawData does
 * not call.
 */
package cognizant.pace.PerfInsight;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.validator.routines.UrlValidator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts collected browser performance data into a flat JSON document.
 */
public class PaceProcessor {

	/**
	 * Truncate.
	 *
	 * @param value the value
	 * @param places the places
	 * @return the double
	 */
	public static double truncate(double value, int places) {
	    // A negative places would make the factor cast to 0 and the result NaN (0.0 / 0), so it is
	    // rejected instead.
	    if (places < 0) throw new IllegalArgumentException();

	    // Truncates toward zero rather than rounding: 3.14159 with places 2 gives 314.159, then
	    // 314, then 3.14, and -2.567 gives -2.56. A product beyond the long range clamps to
	    // Long.MAX_VALUE or Long.MIN_VALUE in the cast.
	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = (long) value;
	    return (double) tmp / factor;
	}
	
	/**
	 * Process raw data.
	 *
	 * @param rawData the raw data
	 * @param clientConfig the client config
	 * @return the JSON object
	 * @throws Exception when the configuration is incomplete or the raw data is malformed
	 */
	public static JSONObject processRawData(StringBuilder rawData,Map<String, Object> clientConfig) throws Exception {
		// Exceptions caught at the end are printed and thrown on, so no partial document is returned.
		JSONObject parentJSONDocument=new JSONObject();
		// The sections below fill parentJSONDocument in a fixed order, so a key written by a later
		// section replaces an earlier one with the same name.
		try{
			
			// Placeholders that are replaced only when the matching section exists in the input.
			JSONObject details=new JSONObject();
			JSONObject host=new JSONObject();
			JSONObject platform=new JSONObject();
			JSONArray childrenArray=new JSONArray();
			JSONArray resource=new JSONArray();
			JSONObject navtime=new JSONObject();
			
			
			int resrcSize=0;
	         
	         // Gives a UTC stamp with a numeric offset; for example navigationStart 0 formats as
	         // 19700101T000000.000+0000.
	         java.text.DateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSZ");
	       df.setTimeZone(TimeZone.getTimeZone("UTC"));
			// A missing key makes toString throw NullPointerException, which the catch at the end
			// does not list, so it propagates without a printed trace.
			String staticExtension = clientConfig.get("staticExtension").toString();
			String imageExtension =clientConfig.get("imageExtension").toString();
			UrlValidator urlValidator = new UrlValidator();
			// Values go through format and then Double.parseDouble to round them to three decimals
			// with DecimalFormat's default HALF_EVEN mode; for example 12.34567 becomes "12.346",
			// then 12.346.
			DecimalFormat dformat1=new DecimalFormat("0.000");
			// Constant tag written into every document, whatever the input holds.
			parentJSONDocument.put("source", "Spritz");
		    
			
			// Malformed input throws JSONException.
			JSONObject json = new JSONObject(rawData.toString());
					
					// Once "details" exists, both transactionName and url are required; getString
					// throws JSONException if either is absent.
					if(json.has("details")){
						details=json.getJSONObject("details");
						String txnName = details.getString("transactionName");
						String url = details.getString("url");

						parentJSONDocument.put("TransactionName", txnName);
						parentJSONDocument.put("url", url);
					}
					
					// Once "host" exists, its "name" is required.
					if(json.has("host")){
						host=json.getJSONObject("host");
						parentJSONDocument.put("HostName", host.getString("name"));
					}
					// UserAgent and Platform are required within platform, while BrowserName and
					// BrowserVersion are copied only when present.
					if(json.has("platform")){
						platform=json.getJSONObject("platform");
						parentJSONDocument.put("UserAgent", platform.getString("UserAgent"));
						if(platform.has("BrowserName"))
						parentJSONDocument.put("BrowserName", platform.getString("BrowserName"));
						parentJSONDocument.put("Platform", platform.getString("Platform"));
						if(platform.has("BrowserVersion"))
							parentJSONDocument.put("BrowserVersion", platform.getString("BrowserVersion"));
					} 
					
					// Every navtime key read with getLong is required, including domInteractive
					// further down; only msFirstPaint and secureConnectionStart default to 0 when
					// absent.
					if(json.has("navtime")){
						navtime=json.getJSONObject("navtime");
						long connectEnd = navtime.getLong("connectEnd");
						long connectStart = navtime.getLong("connectStart");
						long domainLookupEnd = navtime.getLong("domainLookupEnd");
						long domainLookupStart = navtime.getLong("domainLookupStart");
						long domComplete = navtime.getLong("domComplete");
						long domLoading = navtime.getLong("domLoading");
						long fetchStart = navtime.getLong("fetchStart");
						long loadEventEnd = navtime.getLong("loadEventEnd");
						long loadEventStart = navtime.getLong("loadEventStart");
						long navigationStart = navtime.getLong("navigationStart");
						long redirectEnd = navtime.getLong("redirectEnd");
						long redirectStart = navtime.getLong("redirectStart");
						long requestStart = navtime.getLong("requestStart");
						long responseEnd = navtime.getLong("responseEnd");
						long responseStart = navtime.getLong("responseStart");
						long secureConnectionStart = 0;
						long msFirstPaint = 0;
						if(navtime.has("msFirstPaint"))
						 msFirstPaint = navtime.getLong("msFirstPaint");
						if(navtime.has("secureConnectionStart")){
							 secureConnectionStart = navtime.getLong("secureConnectionStart");
						
						}
						long unloadEventEnd = navtime.getLong("unloadEventEnd");
						long unloadEventStart = navtime.getLong("unloadEventStart");
						long domContentLoadedEventEnd = navtime.getLong("domContentLoadedEventEnd");
						long domContentLoadedEventStart = navtime.getLong("domContentLoadedEventStart");
						
						 // navigationStart is taken as epoch milliseconds for the StartTime stamp.
						 String starttime = df.format(new Date(navigationStart)); 
						
						
						parentJSONDocument.put("connectEnd", connectEnd);
						parentJSONDocument.put("connectStart", connectStart);
						parentJSONDocument.put("domComplete", domComplete);
						parentJSONDocument.put("domContentLoadedEventEnd", domContentLoadedEventEnd);
						parentJSONDocument.put("domContentLoadedEventStart", domContentLoadedEventStart);
						parentJSONDocument.put("domInteractive",  navtime.getLong("domInteractive"));
						parentJSONDocument.put("domLoading", domLoading);
						parentJSONDocument.put("domainLookupEnd", domainLookupEnd);
						parentJSONDocument.put("domainLookupStart", domainLookupStart);
						// fetchStart is a whole number here, so rounding to three decimals leaves
						// its value unchanged and only stores it as a double.
						parentJSONDocument.put("fetchStart", Double.parseDouble(dformat1.format(fetchStart)));
						parentJSONDocument.put("loadEventEnd", loadEventEnd);
						parentJSONDocument.put("loadEventStart", loadEventStart);
						parentJSONDocument.put("navigationStart", navigationStart);
						parentJSONDocument.put("redirectEnd", redirectEnd);
						parentJSONDocument.put("redirectStart", redirectStart);
						parentJSONDocument.put("requestStart", requestStart);
						parentJSONDocument.put("responseEnd", responseEnd);
						parentJSONDocument.put("responseStart", responseStart);
						parentJSONDocument.put("secureConnectionStart", secureConnectionStart);
						parentJSONDocument.put("unloadEventEnd", unloadEventEnd);
						parentJSONDocument.put("unloadEventStart", unloadEventStart);
						parentJSONDocument.put("msFirstPaint", msFirstPaint);
						parentJSONDocument.put("StartTime", starttime);
							
			            // Calculations of time
						
						double totalPageLoadTime =loadEventEnd-navigationStart;
						// Each phase is a difference of two timestamps clamped to 0 when negative;
						// for example navigationStart 1000 and fetchStart 1005 give fetchStartTime
						// 5. totalPageLoadTime is not clamped, so loadEventEnd 0 makes it
						// -navigationStart.
						double fetchStartTime=(fetchStart-navigationStart)<0?0:fetchStart-navigationStart;
						double redirectTime = (redirectEnd-redirectStart)<0?0:redirectEnd-redirectStart;
			            double cacheFetchTime = (domainLookupStart-fetchStart)<0?0:domainLookupStart-fetchStart;
			            double dnsLookupTime = (domainLookupEnd-domainLookupStart)<0?0:domainLookupEnd-domainLookupStart;
			            // When connectStart is 0, secureConnectionStart takes its place; for
			            // example connectEnd 1050, connectStart 0 and secureConnectionStart 1030
			            // give 20.
			            double tcpConnectTime = (connectEnd-(connectStart ==0?secureConnectionStart:connectStart))<0?0:connectEnd-(connectStart ==0?secureConnectionStart:connectStart);
			            // Page-level time to first byte is measured from connectEnd, not from
			            // requestStart.
			            double serverTime_ttfb = (responseStart-connectEnd)<0?0:responseStart-connectEnd;
			            double downloadTime = (responseEnd-responseStart)<0?0:responseEnd-responseStart;
			            // Both addends are already clamped, so the sum is never negative.
			            double serverTime_ttlb = serverTime_ttfb + downloadTime;
			            double domProcessingTime = (loadEventStart - responseEnd)<0?0:loadEventStart - responseEnd;
			            double onloadTime = (loadEventEnd - loadEventStart)<0?0:loadEventEnd - loadEventStart;
			            // Adds two clamped gaps, DNS end to connect start and connect end to
			            // request start; for example 1010→1012 and 1040→1041 give 2 + 1 = 3.
			            double waitTime=(connectStart-domainLookupEnd<0?0:connectStart-domainLookupEnd)+(requestStart-connectEnd<0?0:requestStart-connectEnd);
						double unloadTime = (unloadEventEnd - unloadEventStart)<0?0:unloadEventEnd - unloadEventStart;
						double renderingTime = (loadEventStart - domContentLoadedEventEnd)<0?0:loadEventStart - domContentLoadedEventEnd;
						double domLoadingTime = (domContentLoadedEventEnd - domLoading)<0?0:domContentLoadedEventEnd - domLoading;
						// Not clamped: it is negative whenever time to first byte exceeds
						// totalPageLoadTime.
						double clientTime = (totalPageLoadTime - serverTime_ttfb);
						
						// All derived page timings are stored rounded to three decimals.
						parentJSONDocument.put("fetchStartTime", Double.parseDouble(dformat1.format(fetchStartTime)));
						parentJSONDocument.put("redirectTime", Double.parseDouble(dformat1.format(redirectTime)));
						parentJSONDocument.put("unloadTime", Double.parseDouble(dformat1.format(unloadTime)));
						parentJSONDocument.put("cacheFetchTime", Double.parseDouble(dformat1.format(cacheFetchTime)));
						parentJSONDocument.put("dnsLookupTime",  Double.parseDouble(dformat1.format(dnsLookupTime)));
						parentJSONDocument.put("tcpConnectTime",  Double.parseDouble(dformat1.format(tcpConnectTime)));
						parentJSONDocument.put("serverTime_ttfb",  Double.parseDouble(dformat1.format(serverTime_ttfb)));
						parentJSONDocument.put("downloadTime",  Double.parseDouble(dformat1.format(downloadTime)));
						parentJSONDocument.put("domProcessingTime",  Double.parseDouble(dformat1.format(domProcessingTime)));
						parentJSONDocument.put("onloadTime",  Double.parseDouble(dformat1.format(onloadTime)));
						parentJSONDocument.put("waitTime",  Double.parseDouble(dformat1.format(waitTime)));
						parentJSONDocument.put("domLoadingTime",  Double.parseDouble(dformat1.format(domLoadingTime)));
						parentJSONDocument.put("renderingTime",  Double.parseDouble(dformat1.format(renderingTime)));
						
							
						parentJSONDocument.put("clientTime", Double.parseDouble(dformat1.format(clientTime)));
						parentJSONDocument.put("serverTime_ttlb", Double.parseDouble(dformat1.format(serverTime_ttlb)));
						parentJSONDocument.put("totalPageLoadTime", Double.parseDouble(dformat1.format(totalPageLoadTime)));
					}

					if(json.has("memory")){
						JSONObject Memory=json.getJSONObject("memory");
						// Long division by 1048576 truncates before Math.round sees the value, so
						// 3,000,000 bytes gives 2, not 3. All four memory keys are required once
						// "memory" exists.
						parentJSONDocument.put("jsHeapSizeLimit", Math.round(Memory.getLong("jsHeapSizeLimit")/(1024 * 1024)));
						parentJSONDocument.put("totalJSHeapSize", Math.round(Memory.getLong("totalJSHeapSize")/(1024 * 1024)));
						parentJSONDocument.put("usedJSHeapSize", Math.round(Memory.getLong("usedJSHeapSize")/(1024 * 1024)));
						parentJSONDocument.put("currentPageUsage", Math.round(Memory.getLong("currentPageUsage")/(1024 * 1024)));
					}

					if(json.has("others")){
						JSONObject others= json.getJSONObject("others");
							// isNull is true for both an absent key and a JSON null, and either
							// yields an empty string. Any other non-string value makes the cast
							// throw ClassCastException.
							if(others.isNull("dom")){
								parentJSONDocument.put("dom","");
							}else{
								String dom=(String) others.get("dom");
								parentJSONDocument.put("dom",dom);
							}
							
							if(others.has("domElementCount")){
								parentJSONDocument.put("domElementCount", others.getLong("domElementCount"));
							}
					}
					
					
					// Declared outside the loop and reset at the top of each pass.
					JSONObject childrenJSONDocument=new JSONObject();
					boolean staticResrcStatus =false,isImage=false,flagSet=false;
					String resourceType = "others";
					
					//Initialized double variables in case of missing entity
					double c_secureConnectionStart = 0,c_startTime,c_redirectStart,c_redirectEnd,c_fetchStart,c_domainLookupStart,c_domainLookupEnd,c_connectStart,c_connectEnd,c_requestStart,c_responseStart,c_responseEnd,c_duration;
					long c_transferSize = 0,c_encodedBodySize = 0,c_decodedBodySize = 0;
					String c_nextHopProtocol = "";
					// Parse the image and static keywords
					List<String> imgArray=Arrays.asList(imageExtension.split(","));
					// Both lists keep their entries untrimmed; trimming and lowercasing happen at
					// match time.
					List<String> staticArray=Arrays.asList(staticExtension.split(","));
					//Metrics for Child Resources
					if(json.has("resources")){
						
						// Without a "resources" key, the loop never runs and Resources stays an
						// empty array.
						resource=json.getJSONArray("resources");
							resrcSize = resource.length();
						
						for(int j = 0; j < resrcSize; j++)
						{
							JSONObject res = resource.getJSONObject(j);
							// Per-resource flags and optional values are reset so one resource's
							// classification and sizes cannot carry into the next.
							childrenJSONDocument=new JSONObject();
							staticResrcStatus=false;
							isImage=false;
							flagSet=false;
							resourceType = "others";
							c_secureConnectionStart = 0;
							c_transferSize = 0;
							c_encodedBodySize = 0;
							c_decodedBodySize = 0;
							c_nextHopProtocol = "";
							
						     // These fields are required. One missing field throws JSONException.
						     c_startTime = res.getDouble("startTime");
						     // Like startTime, each of these timing keys must be present in every
						     // resource, or the whole call fails.
						     c_redirectStart = res.getDouble("redirectStart");
							 c_redirectEnd = res.getDouble("redirectEnd");
							 c_fetchStart = res.getDouble("fetchStart");
							 c_domainLookupStart = res.getDouble("domainLookupStart");
							 c_domainLookupEnd = res.getDouble("domainLookupEnd");
							 c_connectStart = res.getDouble("connectStart");
							 c_connectEnd = res.getDouble("connectEnd");
							 c_requestStart = res.getDouble("requestStart");
							 c_responseStart = res.getDouble("responseStart");
							 c_responseEnd = res.getDouble("responseEnd");
							 c_duration = res.getDouble("duration");
							// Optional resource values keep the defaults set at the top of the
							// pass when absent.
							if(res.has("secureConnectionStart"))
								{c_secureConnectionStart = res.getDouble("secureConnectionStart");
							}
							if(res.has("transferSize"))
								{c_transferSize = res.getLong("transferSize");
							}
							if(res.has("encodedBodySize"))
								{c_encodedBodySize = res.getLong("encodedBodySize");
							}
							if(res.has("decodedBodySize"))
								{c_decodedBodySize = res.getLong("decodedBodySize");
							}
							if(res.has("nextHopProtocol"))
								{c_nextHopProtocol = res.getString("nextHopProtocol");
							}
							
							
						    // Calculations of time
						   
						   
							double c_fetchStartTime=(c_fetchStart-c_startTime)<0?0:c_fetchStart-c_startTime;
							// Resource phases follow the same difference-and-clamp rule as the
							// page-level ones, on the resource's own relative timestamps.
							double c_redirectTime = (c_redirectEnd-c_redirectStart)<0?0:c_redirectEnd-c_redirectStart;
				            double c_cacheFetchTime = (c_domainLookupStart-c_fetchStart)<0?0:c_domainLookupStart-c_fetchStart;
				            double c_dnsLookupTime = (c_domainLookupEnd-c_domainLookupStart)<0?0:c_domainLookupEnd-c_domainLookupStart;
				            // Unlike the page-level value, this is not clamped: connectEnd 0 with
				            // connectStart 12.5 gives -12.5.
				            double c_tcpConnectTime = c_connectEnd-(c_connectStart ==0?c_secureConnectionStart:c_connectStart);
				            // Server time runs from requestStart to responseEnd, so it includes
				            // the download.
				            double c_serverTime = (c_responseEnd-c_requestStart)<0?0:c_responseEnd-c_requestStart;
				            // c_cacheFetchTime is at least 0 here, so the subtracted term is
				            // c_serverTime. For example duration 120, requestStart 20 and
				            // responseEnd 100 give 120 - 80 = 40, and the next line floors a
				            // negative result at 0.
				            double c_clientTime = c_duration - (c_cacheFetchTime<0?0:c_serverTime);
				            c_clientTime = (c_clientTime<0?0:c_clientTime);
				            // Resource time to first byte starts at requestStart, while the
				            // page-level value starts at connectEnd.
				            double c_serverTime_ttfb = (c_responseStart-c_requestStart)<0?0:c_responseStart-c_requestStart;
							// name is required and serves below as URL, classification key and
							// host fallback.
							String resrcURL=res.getString("name");
							// duration is stored as received, without the three-decimal rounding
							// applied to the other timings.
							childrenJSONDocument.put("duration", c_duration);
							childrenJSONDocument.put("connectEnd",  Double.parseDouble(dformat1.format(c_connectEnd)));
							childrenJSONDocument.put("connectStart", Double.parseDouble(dformat1.format(c_connectStart)));
							childrenJSONDocument.put("domainLookupEnd", Double.parseDouble(dformat1.format(c_domainLookupEnd)));
							childrenJSONDocument.put("domainLookupStart", Double.parseDouble(dformat1.format(c_domainLookupStart)));
							// entryType and initiatorType are required strings.
							childrenJSONDocument.put("entryType", res.getString("entryType"));
							childrenJSONDocument.put("fetchStart", Double.parseDouble(dformat1.format(c_fetchStart)));
							childrenJSONDocument.put("initiatorType", res.getString("initiatorType"));
							childrenJSONDocument.put("redirectEnd", Double.parseDouble(dformat1.format(c_redirectEnd)));
							childrenJSONDocument.put("redirectStart", Double.parseDouble(dformat1.format(c_redirectStart)));
							childrenJSONDocument.put("requestStart", Double.parseDouble(dformat1.format(c_requestStart)));
							childrenJSONDocument.put("responseEnd", Double.parseDouble(dformat1.format(c_responseEnd)));
							childrenJSONDocument.put("responseStart", Double.parseDouble(dformat1.format(c_responseStart)));
							childrenJSONDocument.put("secureConnectionStart", Double.parseDouble(dformat1.format(c_secureConnectionStart)));
							childrenJSONDocument.put("startTime", Double.parseDouble(dformat1.format(c_startTime)));
							childrenJSONDocument.put("nextHopProtocol", c_nextHopProtocol);
							childrenJSONDocument.put("transferSize", c_transferSize);
							childrenJSONDocument.put("encodedBodySize", c_encodedBodySize);
							childrenJSONDocument.put("decodedBodySize", c_decodedBodySize);
							// workerStart defaults to integer 0 when absent, otherwise it is a
							// rounded double.
							if(res.has("workerStart"))
							childrenJSONDocument.put("workerStart",  Double.parseDouble(dformat1.format(res.getDouble("workerStart"))));
							else
								childrenJSONDocument.put("workerStart",  0);	
							childrenJSONDocument.put("name",resrcURL);
							
							// Both lines leave a non-negative domainLookupStart - fetchStart
							// value, which is the value stored as cacheFetchTime.
							c_cacheFetchTime = (c_cacheFetchTime < 0? c_responseEnd - c_fetchStart:c_domainLookupStart-c_fetchStart);
							c_cacheFetchTime = (c_cacheFetchTime<0?0:c_cacheFetchTime);
							childrenJSONDocument.put("fetchStartTime", Double.parseDouble(dformat1.format(c_fetchStartTime)));
							childrenJSONDocument.put("cacheFetchTime", Double.parseDouble(dformat1.format(c_cacheFetchTime)));
							childrenJSONDocument.put("redirectTime", Double.parseDouble(dformat1.format(c_redirectTime)));
							childrenJSONDocument.put("dnsLookupTime", Double.parseDouble(dformat1.format(c_dnsLookupTime)));
							childrenJSONDocument.put("tcpConnectTime", Double.parseDouble(dformat1.format(c_tcpConnectTime)));
							childrenJSONDocument.put("serverTime_ttfb", Double.parseDouble(dformat1.format(c_serverTime_ttfb)));
							// Computed inline and not clamped, so a responseEnd earlier than
							// responseStart gives a negative download time.
							childrenJSONDocument.put("downloadTime", Double.parseDouble(dformat1.format(c_responseEnd - c_responseStart)));
							childrenJSONDocument.put("clientTime", Double.parseDouble(dformat1.format(c_clientTime)));
							childrenJSONDocument.put("serverTime_ttlb", Double.parseDouble(dformat1.format(c_cacheFetchTime<0?0:c_serverTime)));
							childrenJSONDocument.put("totalResourceTime", Double.parseDouble(dformat1.format(c_duration)));
							// True only when duration and connectEnd are both nonzero and
							// startTime differs from connectEnd; startTime 10 with connectEnd 10
							// gives false.
							childrenJSONDocument.put("IsCached",((c_duration!=0) && (c_startTime!=c_connectEnd) && (c_connectEnd!=0))?true:false);
							
	        				// Check whether the resource is an image
							for (String img : imgArray){
								// Case-insensitive substring match anywhere in the name, not only
								// at the end. Later matches overwrite resourceType, so with
								// "png,jpg" the name "a.jpg?x=png" ends as "jpg".
								if (resrcURL.toLowerCase().contains(img.toLowerCase().trim())){
									isImage = true;
									staticResrcStatus = true;
									flagSet = true;
									resourceType =img.trim() ;
								}
							}
										
							// Otherwise check whether the resource is static
							if (!flagSet){
							
							// The static list is consulted only when no image entry matched, and
							// again the last matching entry wins.
							for (String stat : staticArray){
								if (resrcURL.toLowerCase().contains(stat.toLowerCase().trim()))
								{
									staticResrcStatus = true;
									isImage = false;
									resourceType =stat.trim();
								}
							}
							}
							
							
							// A resource matching neither list keeps false, false and "others".
							childrenJSONDocument.put("IsStaticResrc", staticResrcStatus);
							childrenJSONDocument.put("IsImage", isImage);
				          	childrenJSONDocument.put("ResourceType", resourceType);
				          	// Use the host of the resource when its name is a valid URL
							
							if (urlValidator.isValid(resrcURL))
							{
								// UrlValidator's default setup accepts http, https and ftp
								// schemes; anything else stores the raw name as HostName.
								childrenJSONDocument.put("HostName", new URL(resrcURL).getHost());
							}
							else
							{
								childrenJSONDocument.put("HostName", resrcURL);							
							}
							
				          	// Adding the object for further processing
							childrenArray.put(childrenJSONDocument);
						
						}
					}
					// Always written, so Resources is present even when the input has none.
					parentJSONDocument.put("Resources", childrenArray);
		}catch(JSONException | NumberFormatException | MalformedURLException e){
			// The trace is printed before the same exception is rethrown to the caller.
			e.printStackTrace();
			throw e;
		}
		// Only reached when every section parsed without error.
		return parentJSONDocument;
	}
}
