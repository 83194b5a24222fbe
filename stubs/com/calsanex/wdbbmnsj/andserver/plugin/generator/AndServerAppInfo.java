// Stands in for the class the AndServer Gradle plugin generates (no Gradle here): it gives
// AndServer's annotation processor the application id, so the registers it writes for @Config
// classes land in com.calsanex.wdbbmnsj.andserver.processor.generator, the package that
// ComponentRegister loads for the asset marker assets/com.calsanex.wdbbmnsj.andserver.
package com.calsanex.wdbbmnsj.andserver.plugin.generator;

import com.yanzhenjie.andserver.annotation.AppInfo;

@AppInfo("com.calsanex.wdbbmnsj")
public final class AndServerAppInfo {
}
