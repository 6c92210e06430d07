/*
 * Parses a master XML resource, asks the subclass for its entry elements through getFileIterator,
 * and resolves each element's resource attribute against the servlet context. loadFiles then walks
 * each resolved path and passes every file it reaches to the subclass's loadFile. The value from
 * getInitLoadProperty decides whether folders below the first level are walked.
 */
package com.garbefen.toolkit.web.excel;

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

public abstract  class LoadConfigDefine {

	public abstract  String getInitLoadProperty();
	public abstract Iterator getFileIterator(Document doc);
	public abstract void loadFile(String filePath);
	
	/**
	 * The whole string must match: ".*.(xml)$" accepts "/conf/a.xml" but not "/conf/a.xml.bak".
	 */
	public  boolean fileNamesFilter(String regex, String sBexFile) {
		Pattern pattern = Pattern.compile(regex);
		return pattern.matcher(sBexFile).matches();
	}
	
	public void setConfigDefine(Resource configDefine) {
        boolean isSearchSubDirecory = true;
        String pval = this.getInitLoadProperty();
        // Only "false" or "0", trimmed and in any case, turns off recursion; null or any other
        // value keeps it on.
        if(pval != null && ("false".equalsIgnoreCase(pval.trim()) || "0".equalsIgnoreCase(pval.trim()))){
            isSearchSubDirecory = false;
            LogUtil.info("Current setting is not load bex files from sub directories...");
        }
		SAXReader saxReader = new SAXReader();
		try {
			Document doc = saxReader.read(configDefine.getInputStream());
			Iterator itRes = getFileIterator(doc);
			while (itRes.hasNext()) {
				Element eleRes = (Element) itRes.next();
				String sResource = eleRes.attributeValue("resource");
				// configDefine must be a ServletContextResource, because its servlet context is
				// used to resolve each entry's path.
				ServletContextResource scr = new ServletContextResource(((ServletContextResource)configDefine).getServletContext(),sResource);
					loadFiles(scr.getFile(), 0, isSearchSubDirecory);
			}
			LogUtil.info("load bexs define from " + configDefine + "  successful!");
		} catch (DocumentException e) {
			LogUtil.error("找不到配置文件:" + configDefine);
		} catch (IOException e){
			e.printStackTrace();
		}
	}

    public void loadFiles( File file, int directoryLevel, boolean isSearchSubDirecory ){
        // The top call passes 0, so a resource directory is at level 1 and its children are
        // visited. A subdirectory is at level 2, so its contents are skipped when recursion is
        // off. A resource that is a plain file goes straight to loadFile.
        directoryLevel++;
        if(file.isDirectory()){
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read, and then nothing under it
            // is loaded.
            if(null != files){
                for( int i=0; i<files.length; i++ ){
                    if(isSearchSubDirecory || (directoryLevel<2)){   //如果不加载子目录中的文件，只加载第一层目录下的文件
                        loadFiles(files[i], directoryLevel, isSearchSubDirecory);
                    }
                }
            }
            return;
        }
        loadFile(file.getAbsolutePath());
    }
	
}
