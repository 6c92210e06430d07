/*
 * Loads configuration files named by a define document. setConfigDefine parses that XML and asks
 * the subclass, through getFileIterator, which elements to use. It then resolves each element's
 * resource attribute in the servlet context and walks it with loadFiles. loadFiles recurses
 * through directories and hands each plain file's absolute path to the subclass's loadFile, going
 * below the first level only when getInitLoadProperty allows it.
 */
package com.garbefen.toolkit.web.csv;

import com.garbefen.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.Resource;
import org.springframework.web.context.support.ServletContextResource;

/*
 * 本类是加载配置文件基类。
 * 子类需要实现的抽象方法：
 * 1、getInitLoadProperty() //获取是否搜索子目录的设定，例如websuites.init.load.exportcsvfiles
 * 2、getFileIterator(Document doc)  //获取当前要加载的配置文件resource
 * 3、loadFile(String resource) //加载配置文件。
 * 需要注意的是：
 * 1、子类加载时应写入日志，防止出现异常不好定位 @see Export.loadFile实现
 * 2、子类加载XML定义的字段取决于实际项目
 */
public abstract class LoadConfigDefine {
	/**
	 * 返回参数设定中搜索路径包含子目录的设定.
	 *
	 * @return
	 */
	public abstract String getInitLoadProperty();
	
	
	public abstract Iterator getFileIterator(Document doc);

	
	public abstract void loadFile(String filePath);
	



	/**
	 * 设定Define定義檔, 依其中的resource路徑載入檔案 .
	 *
	 * @param configDefine
	 */
	public void setConfigDefine(Resource configDefine) {
		/* 是否包含子目录 */
		boolean isSearchSubDirecory = true;
		
		// A value of false or 0, trimmed and case-insensitive, turns subdirectory search off; null
		// or any other value keeps it on.
		String pval = getInitLoadProperty();
		
		if(pval != null && ("false".equalsIgnoreCase(pval.trim()) || "0".equalsIgnoreCase(pval.trim()))){
			// 不包含子目录
			isSearchSubDirecory = false;

			LogUtil.info("Current setting is not load bex files from sub directories...");
		}

		SAXReader saxReader = new SAXReader();
		
		try{
			Document doc = saxReader.read(configDefine.getInputStream());
			
			Iterator itRes = getFileIterator(doc);
			
			while (itRes.hasNext()) {
				Element eleRes = (Element) itRes.next();
				String sResource = eleRes.attributeValue("resource");

				// configDefine must be a ServletContextResource, since its servlet context
				// resolves each relative resource path.
				ServletContextResource scr=new ServletContextResource(((ServletContextResource) configDefine).getServletContext(),sResource);
				
				// 載入搜索路徑包含的檔案
				loadFiles(scr.getFile(), 0, isSearchSubDirecory);
			}
			LogUtil.info("load bexs define from " + configDefine + "  successful!");
		}catch (DocumentException e) {
			LogUtil.error("找不到配置文件:" + configDefine);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 遞迴載入傳入檔案(含目錄)下的檔案 .
	 *
	 * @param file
	 * @param directoryLevel 目录层级
	 * @param isSearchSubDirecory 是否包含下级子目录
	 */
	public void loadFiles(File file, int directoryLevel, boolean isSearchSubDirecory) {
		// The root call with 0 becomes level 1, so with subdirectories off its direct entries are
		// processed. A subdirectory among them enters at level 2, and its contents are skipped. A
		// resource that is itself a file is loaded directly.
		directoryLevel = directoryLevel + 1;

		if (file.isDirectory()){
			File[] files = file.listFiles();

			if (null != files) {
				for (int f = 0; f < files.length; f++) {
					// 不包含子目录时只處理第一層
					if(isSearchSubDirecory == false){
						if(directoryLevel < 2){
							loadFiles(files[f], directoryLevel , isSearchSubDirecory);

						}

					}else{
						loadFiles(files[f], directoryLevel , isSearchSubDirecory);
					}
				}

			}
		} else {
			// 是檔案則載入
			String sBexFile = file.getAbsolutePath();
			loadFile(sBexFile);
		}
	}


	/**
	 * Returns whether the regex matches the whole path, since Matcher.matches needs a full match;
	 * the pattern is compiled on every call.
	 */
	public boolean fileNamesFilter(String regex,String sBexFile){
		// 目錄下非定義檔不進行分析
		Pattern pattern = Pattern.compile(regex);
		if(false == pattern.matcher(sBexFile).matches()){
			return false;
		}
		return true;
	}


}
