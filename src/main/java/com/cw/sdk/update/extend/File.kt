/*
 * Creates the file at this path, first making any missing parent directories, and skips the file
 * if that step fails.
 */
package com.cw.sdk.update.extend

import java.io.File

/**
 * 通过 File 创建目录和文件
 * @receiver File
 */
fun File.createFileWithDir() {
    // True only for a directory that already exists, so a missing path always takes the file
    // branch.
    if (this.isDirectory) {
        this.mkdirs()
    } else {
        val parentFile = this.parentFile
        if (parentFile != null && !parentFile.exists()) {
            val mkdirs = parentFile.mkdirs()//创建父目录
            if (mkdirs) { //父目录创建成功再创建真实文件
                this.createNewFile()//创建真实文件
            }
        } else {
            this.createNewFile()//创建真实文件
        }
    }
}
