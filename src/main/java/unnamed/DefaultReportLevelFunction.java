/*
 * A function object that supplies a name, signature and container for reflection and maps a
 * qualified annotation name to a ReportSeverity. transform first consults the default states'
 * lookup and returns its answer if non-null; otherwise it reads the annotation's NullabilityStatus
 * and picks a level by comparing the status's since-version with a fixed current version.
 */
package unnamed;

public final class DefaultReportLevelFunction extends FunctionReference implements Transformer {
   public static final DefaultReportLevelFunction INSTANCE;

   @Override
   public KDeclarationContainer getContainerClass() {
      return Reflection.instance.getOrCreatePackage(NullabilityAnnotationSettings.class, "compiler.common.jvm");
   }

   @Override
   public String getName() {
      return "getDefaultReportLevelForAnnotation";
   }

   @Override
   public String getSignature() {
      return "getDefaultReportLevelForAnnotation(Lorg/jetbrains/kotlin/name/FqName;)Lorg/jetbrains/kotlin/load/java/ReportLevel;";
   }

   @Override
   public final Object transform(Object input) {
      QualifiedName fqName = (QualifiedName) input;
      QualifiedName defaultAnnotation = NullabilityAnnotationSettings.defaultAnnotation;
      AnnotationStates defaultStates = NullabilityStates.defaultStates;
      VersionTriple currentVersion = new VersionTriple(1, 7, 20);
      ReportSeverity level = (ReportSeverity) ((LookupFunction) defaultStates.lookup).transform(fqName);
      if (level != null) {
         return level;
      }
      AnnotationStates statuses = NullabilityAnnotationSettings.annotationStatuses;
      NullabilityStatus status = (NullabilityStatus) ((LookupFunction) statuses.lookup).transform(fqName);
      // Names known to neither lookup report IGNORE.
      if (status == null) {
         return ReportSeverity.IGNORE;
      }
      VersionTriple sinceVersion = status.sinceVersion;
      // levelAfter applies once sinceVersion packs to a value no greater than the current one; a
      // status without sinceVersion always gets levelBefore.
      if (sinceVersion != null && sinceVersion.packedVersion - currentVersion.packedVersion <= 0) {
         return status.levelAfter;
      }
      return status.levelBefore;
   }

   static {
      DefaultReportLevelFunction instance = new DefaultReportLevelFunction(1);
      INSTANCE = instance;
   }

   public DefaultReportLevelFunction(int arity) {
      super(arity);
   }
}
