/*
 * Holds the fixed string names that the class's own comment ties to Google Analytics: screen
 * names, action words and labels. Each field is public static final and set from a string literal,
 * so each is a compile-time constant that Java copies into every class reading it. After changing
 * a value, recompile all those classes so they pick up the new string. The class keeps no state
 * and has no methods.
 */
package com.cyvelio.smartscopeprofessional.googleanalytisc;

/**
 * Every member is static, so callers read the values without creating an instance.
 */
public class GoogleAnalyticsConst {//Google 분석 변수 선언 모음
    /**
     * The values are exact, case-sensitive strings, and no two fields here share a value. Keep any
     * new value distinct from all existing ones so the two cannot be confused.
     */
    public static final String SelectMode = "SelectMode"; // 화상/촬상 선택 액티비티
    public static final String FullScreen = "FullScreen"; // 전체화면 액티비티
    public static final String TwoDivision="TowDivision"; // 2분할 액티비티
    public static final String FourDivision = "FourDivision"; // 4분할 액티비티
    public static final String Help = "Help"; // 도움말 액티미티
    public static final String Category="Category"; // 샘플이미지 카테고리 선택창 액티비티
    public static final String Search= "Search"; // 사진검색 액티비티
    /**
     * Like all but one field in this class, each value below spells its field name exactly. A
     * received string can therefore be traced back to its constant by searching the source.
     */
    public static final String Settings = "Settings";
        public static final String CameraSetting = "CameraSetting";
    public static final String Capture="Capture";
    public static final String Add = "Add";
    public static final String Call = "Call";
    public static final String Delete = "Delete";
    public static final String Modify = "Modify";
    public static final String ZoomIn = "ZoomIn";
    public static final String ZoomOut = "ZoomOut";
    public static final String Save = "Save";
    public static final String Diagnosis="Diagnosis";
    public static final String Customer="Customer";
    public static final String Picture="Picture";
    public static final String Album = "Album";
    public static final String Rotate = "Rotate";
    public static final String ChangeMode = "ChangeMode";
    public static final String TreatmentInformationDayActivity ="TreatmentInformationDayActivity";
    public static final String DiagnosisInfo = "DiagnosisInfo";
    public static final String PrescriptionInfo="PrescriptionInfo";
    public static final String VersionInfo="VersionInfo";
    public static final String Email = "Email";
    public static final String SMS = "SMS";
    public static final String Scope = "Scope";
    public static final String LanguageSelection = "LanguageSelection";

    //액티비티 이름 저장 변수
    public static final String MainActivity="MainActivity";
    /**
     * Screen names are written out as literals rather than taken from a class name at runtime.
     * Renaming an activity class therefore leaves these values unchanged.
     */
    public static final String DivisionTwoActivity="DivisionTwoActivity";
    public static final String SamplePictureCategoryActivity="SamplePictureCategoryActivity";
    public static final String SamplePictureActivity ="SamplePictureActivity";
    public static final String CameraActivity="CameraActivity";
    public static final String DivisionFourActivity="DivisionFourActivity";
    public static final String SettingsActivity = "SettingsActivity";
    public static final String HelperActivity="HelperActivity";
    public static final String CustomerImage="CustomerImage";
    public static final String ImageCaptureFragment="ImageCaptureFragment";
    public static final String SamplePicture="SamplePicture";

    public static final String NewregistrationActivity="NewregistrationActivity";
    public static final String CustomerManagement= "CustomerManagement";
    public static final String CustomerAlbum="CustomerAlbum";
    public static final String CustomerDetailInformation = "CustomerDetailInformation";
    public static final String AlbumMainActivity="AlbumMainActivity";
    public static final String AlbumGalleryActivity = "AlbumGalleryActivity";

    public static final String PrescriptionActivity="PrescriptionActivity";

    public static final String CustomerInfoChangeActivity="CustomerInfoChangeActivity";
    public static final String TreatmentImageViewerActivity = "TreatmentImageViewerActivity";
    public static final String CustomerInformationList = "CustomerInformationList";


    /**
     * The remaining constants are general page and action labels. Being final, none of them can be
     * reassigned while the app runs.
     */
    public static final String HomePage="HomePage";
    public static final String DividedScreen = "DividedScreen";
    public static final String PageViewMode = "PageViewMode";
    public static final String PressButton = "PressButton";
    public static final String AvailableEquipment="AvailableEquipment";

    public static final String DataExport="DataExport";
    public static final String DataImport="DataImport";
    public static final String ShareVia= "ShareVia";
    public static final String ImageLoad="ImageLoad";
    /**
     * ShowAgreement and the two PersonalInformationCollectionAgreement values are three separate
     * strings, even though they share a prefix.
     */
    public static final String ShowAgreement="ShowAgreement";
    public static final String PersonalInformationCollectionAgreement="PersonalInformationCollectionAgreement";
    public static final String PersonalInformationCollectionAgreementViewer="PersonalInformationCollectionAgreementViewer";

}
