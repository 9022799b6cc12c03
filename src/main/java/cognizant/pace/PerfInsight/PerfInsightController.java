/*
 * Runs one metrics collection for a transaction. In local mode, the raw data is flattened by
 * PaceProcessor with the local client config, and the analysis engine's result is returned.
 * Otherwise, the raw collected data is returned unprocessed.
 */
package cognizant.pace.PerfInsight;

import cognizant.pace.PerfInsightAnalysisEngine.PaceAnalysisEngine;

import java.util.Map;

import org.json.JSONObject;
import org.openqa.selenium.WebDriver;

public class PerfInsightController {
		public static StringBuilder collectData(String pTxnName, WebDriver browser, boolean isLocal){
		StringBuilder retValue = new StringBuilder();
		StringBuilder collectedData = new StringBuilder();
		JSONObject parsedData = new JSONObject();
		try{
			//Local
			if (isLocal){
				ConfigurationLoaderLocal config = ConfigurationLoaderLocal.getInstance();
				Map<String, Object> localConfig = config.clientConfig;
				collectedData.append(MetricsCollector.collectPerformanceData(pTxnName,browser,true));
				parsedData = PaceProcessor.processRawData(collectedData, localConfig);
				retValue.append(PaceAnalysisEngine.applyGenericRules(parsedData, localConfig));
			}else{
				collectedData.append(MetricsCollector.collectPerformanceData(pTxnName,browser,false));
				retValue.append(collectedData);
			}
		}catch(Exception e){
			// Any failure is printed and swallowed, so the caller gets an empty builder rather
			// than an exception.
			e.printStackTrace();
		}
		return retValue;
	}

}
