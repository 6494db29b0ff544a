/*
 * One call asks the load-balance host to build a report. idSql and idRel are path segments, the
 * token and context go as named values, and sqlParam is the POST body. When the reply is not a 401
 * and has a body, the bytes are written as a PDF under the external storage directory plus the
 * configured subdirectory, and that file's path is returned. The result is null on a 401, on an
 * empty body or on any exception caught inside.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.helper.HttpHelper;
import com.velsatro.vmobile.helper.IoHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * <b>Description:</b>调用生成报表接口生成PDF，存储到指定路径。<br>
 */
public class BuildReportApi {
	public static String buildReport(
			UserCredentials user, UserContext ctx,
			String idSql, String idRel, String sqlParam ,String fileName)
			throws IOException {
		String strUrl;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		strUrl = String.format("%s/RESTfulServices.svc/user/buildreport/%s/%s?l=%s",
				VMApplication.getInstance().getLoadBalanceHost(), idSql, idRel, user.getPersonType());
		try{
			headers.put("tk", user.getToken());
			headers.put("ctx", ctx.toString());
			HttpHelper.Response response = HttpHelper.request(
					strUrl, HttpHelper.RequestMethod.POST, headers, sqlParam
					);
			if(response.getCode() == 401){
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
			}else{
				if(response.getData() != null){
					//存储到指定路径
					String dirOut=IoHelper.getExternalStorageDirectory()+VMApplication.getInstance().getString(R.string.file_dir_path);
					// Slashes, hyphens, plus signs, dots, carets, colons, commas and spaces become
					// underscores, so "Q1-report.v2" is saved as "Q1_report_v2.pdf".
					String fName=fileName.replaceAll("[\\/\\-\\+\\.\\^:, ]", "_");
					String fileOut =dirOut+"/"+fName+".pdf";
					// The directory must exist before FileOutputStream opens the file, or opening
					// throws FileNotFoundException; an existing file with the same name is
					// overwritten.
					IoHelper.createDir(dirOut);
					File file = new File(fileOut);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));							
					try {
						bos.write(response.getData());
						bos.flush();
					} finally {
						bos.close();
					}
					return file.getPath();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
